package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Context
import android.util.Log
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Mock DigiLocker SDK.
 *
 * Stores the configuration and simulates the authentication flow with a delay
 * and randomly chosen success or error outcomes.
 */
object ProductionDigiLockerSDK {
    
    private const val TAG = "DigiLockerSDK"
    /**
     * Only initialize sets this to true. getInstance and launchDigiLocker check it before doing
     * anything else.
     */
    private var isInitialized = false
    private var config: DigiLockerSDKConfig? = null
    
    /**
     * Initialize the DigiLocker SDK with the given configuration
     */
    fun initialize(context: Context, configuration: DigiLockerSDKConfig) {
        try {
            this.config = configuration
            this.isInitialized = true
            
            Log.d(TAG, "DigiLocker SDK initialized successfully")
            Log.d(TAG, "Client ID: ${configuration.clientId}")
            Log.d(TAG, "Environment: ${configuration.environment}")
            Log.d(TAG, "Redirect URL: ${configuration.redirectUrl}")
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize DigiLocker SDK", e)
            isInitialized = false
        }
    }
    
    /**
     * Check if SDK is initialized and ready for use
     */
    fun isInitialized(): Boolean = isInitialized
    
    /**
     * Get SDK instance for use
     */
    fun getInstance(): ProductionDigiLockerSDK? {
        // Returns null until initialize has run, so callers must handle the null case.
        return if (isInitialized) this else null
    }
    
    /**
     * Launch the simulated DigiLocker authentication flow.
     * Reports a generated authorization code or a random error to the callback.
     */
    suspend fun launchDigiLocker(
        activity: Activity,
        callback: DigiLockerCallback
    ) {
        try {
            // Without initialization, the callback gets SDK_NOT_INITIALIZED at once, with no delay
            // and no random outcome.
            if (!isInitialized) {
                callback.onError(
                    DigiLockerError(
                        type = DigiLockerError.Type.SDK_NOT_INITIALIZED,
                        message = "DigiLocker SDK not initialized"
                    )
                )
                return
            }
            
            Log.d(TAG, "Launching DigiLocker authentication flow")
            
            // Simulate network delay
            delay(1500)
            
            // Simulate different production-like scenarios
            val scenario = Random.nextDouble()
            
            // If no exception is thrown, exactly one callback fires per launch: onSuccess when
            // scenario is below 0.9, otherwise onError.
            when {
                scenario < 0.9 -> {
                    // 90% success rate for mock - represents successful DigiLocker flow
                    val authCode = generateAuthCode()
                    callback.onSuccess(
                        DigiLockerResult(
                            authCode = authCode,
                            state = "success",
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
                else -> {
                    // 10% error scenarios to simulate real-world issues
                    val errorType = when (Random.nextInt(4)) {
                        // Random.nextInt(4) yields 0..3, so each of the four error types covers
                        // about 2.5% of launches.
                        0 -> DigiLockerError.Type.USER_CANCELLED
                        1 -> DigiLockerError.Type.NETWORK_ERROR
                        2 -> DigiLockerError.Type.TIMEOUT
                        else -> DigiLockerError.Type.AUTHORIZATION_FAILED
                    }
                    
                    callback.onError(
                        DigiLockerError(
                            type = errorType,
                            message = "Simulated ${errorType.name} error"
                        )
                    )
                }
            }
            
        } catch (e: Exception) {
            // This catches any exception from the flow, including one thrown by onSuccess. In that
            // case a failed success handler also receives onError with UNKNOWN. A cancelled caller
            // is no failure: its cancellation goes on without a callback.
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to launch DigiLocker", e)
            callback.onError(
                DigiLockerError(
                    type = DigiLockerError.Type.UNKNOWN,
                    message = "Failed to launch DigiLocker: ${e.message}"
                )
            )
        }
    }
    
    /**
     * The code looks like dl_auth_<millis>_<n>, where n is in 1000..9998 because nextInt's upper
     * bound is exclusive.
     */
    private fun generateAuthCode(): String {
        // Generate a realistic looking authorization code
        return "dl_auth_${System.currentTimeMillis()}_${Random.nextInt(1000, 9999)}"
    }
    
    /**
     * Get SDK version
     */
    fun getVersion(): String = "2.1.0-prod-mock"
    
    /**
     * Check if current environment supports DigiLocker
     */
    fun isEnvironmentSupported(): Boolean {
        return true // Mock always supports
    }
}
