/*
 * Collects DigiLocker SDK settings through chained setters and turns them into a
 * DigiLockerSDKConfig on build. Each setter stores its value and returns the same builder, so
 * calls can come in any order, and any field never set keeps the default declared below. The
 * setters check nothing, so blank strings and zero or negative counts pass through unchanged;
 * DigiLockerConfigManager.validateConfig is where such values are rejected.
 */
package com.ixdaria.alpharupee.verification

class DigiLockerConfigBuilder {
    /**
     * Empty until set, and an empty client ID makes DigiLockerConfigManager.validateConfig return
     * false because it is blank.
     */
    private var clientId: String = ""
    private var environment: DigiLockerEnvironment = DigiLockerEnvironment.SANDBOX
    private var redirectUrl: String = ""
    private var enableLogging: Boolean = false
    private var enableBiometricAuth: Boolean = false
    private var timeoutSeconds: Int = 300 // 5 minutes default
    private var maxRetries: Int = 3

    fun setClientId(clientId: String): DigiLockerConfigBuilder {
        this.clientId = clientId
        return this
    }

    fun setEnvironment(environment: DigiLockerEnvironment): DigiLockerConfigBuilder {
        this.environment = environment
        return this
    }

    fun setRedirectUrl(redirectUrl: String): DigiLockerConfigBuilder {
        this.redirectUrl = redirectUrl
        return this
    }

    fun setEnableLogging(enable: Boolean): DigiLockerConfigBuilder {
        this.enableLogging = enable
        return this
    }

    fun setEnableBiometricAuth(enable: Boolean): DigiLockerConfigBuilder {
        this.enableBiometricAuth = enable
        return this
    }

    fun setTimeoutSeconds(seconds: Int): DigiLockerConfigBuilder {
        this.timeoutSeconds = seconds
        return this
    }

    fun setMaxRetries(retries: Int): DigiLockerConfigBuilder {
        this.maxRetries = retries
        return this
    }

    /**
     * Each call makes a new config from the fields as they stand, so one builder can be adjusted
     * and built again.
     */
    fun build(): DigiLockerSDKConfig {
        return DigiLockerSDKConfig(
            clientId = clientId,
            environment = environment,
            redirectUrl = redirectUrl,
            enableLogging = enableLogging,
            enableBiometricAuth = enableBiometricAuth,
            timeoutSeconds = timeoutSeconds,
            maxRetries = maxRetries
        )
    }

}
