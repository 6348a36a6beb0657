package com.ixdaria.alpharupee.verification

/**
 * DigiLocker SDK Configuration
 */
data class DigiLockerSDKConfig(
    val clientId: String,
    val environment: DigiLockerEnvironment,
    val redirectUrl: String,
    val enableLogging: Boolean = false,
    val enableBiometricAuth: Boolean = false,
    val timeoutSeconds: Int = 300,
    val maxRetries: Int = 3
)
