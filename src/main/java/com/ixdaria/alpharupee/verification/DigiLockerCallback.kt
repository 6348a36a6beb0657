package com.ixdaria.alpharupee.verification

/**
 * Callback for DigiLocker verification result
 */
interface DigiLockerCallback {
    /**
     * Called when the verification is successful
     * @param result The verification result containing data from DigiLocker
     */
    fun onSuccess(result: DigiLockerResult)

    /**
     * Called when the verification fails
     * @param error The error that occurred during verification
     */
    fun onError(error: DigiLockerError)

    /**
     * Called when the user cancels the verification
     */
    fun onCancel() {}
}
