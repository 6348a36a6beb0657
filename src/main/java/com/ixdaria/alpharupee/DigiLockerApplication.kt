package com.ixdaria.alpharupee

import com.ixdaria.alpharupee.verification.ProductionDigiLockerSDK

/**
 * Holds the DigiLocker SDK object for DigiLockerAndroidWrapper. It reports the SDK as not
 * initialized until ProductionDigiLockerSDK.initialize has run.
 */
object DigiLockerApplication {
    fun isSdkInitialized(): Boolean = ProductionDigiLockerSDK.isInitialized()

    fun getSdkInstance(): ProductionDigiLockerSDK? = ProductionDigiLockerSDK.getInstance()
}
