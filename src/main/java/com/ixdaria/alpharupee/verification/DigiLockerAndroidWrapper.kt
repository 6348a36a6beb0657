/*
 * Bridges the DigiLocker SDK to coroutine callers and turns its callback results into Kotlin
 * Result values. Readiness checks, the SDK instance and version queries all go through
 * DigiLockerApplication, and every SDK exception is logged rather than rethrown. The launch
 * function suspends until exactly one of the success, error or cancel callbacks resumes it. A
 * missing SDK or a launch exception resumes it at once with a failure.
 */
package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.ixdaria.alpharupee.DigiLockerApplication
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Thin wrapper around the DigiLocker Android SDK.
 */
class DigiLockerAndroidWrapper {

    companion object {
        private const val TAG = "DigiLockerWrapper"

        /**
         * Check if DigiLocker SDK is available and initialized.
         *
         * @return true if SDK is ready to use, false otherwise
         */
        fun isSdkInitialized(): Boolean {
            return try {
                DigiLockerApplication.isSdkInitialized()
            } catch (e: Exception) {
                Log.e(TAG, "SDK initialization check failed", e)
                // A throwing readiness check is treated as not ready, so callers see false instead
                // of an exception.
                false
            }
        }

        /**
         * Launch DigiLocker flow.
         *
         * @param activity Required to launch the DigiLocker activity
         * @return Result holding the authorization code on success, or a failure with the error
         */
        suspend fun launchDigiLockerFlow(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>
        ): Result<String> = suspendCancellableCoroutine { continuation ->

            try {
                // Both early exits resume with a failure and return, so the launch is never
                // attempted without a usable instance.
                if (!isSdkInitialized()) {
                    Log.e(TAG, "DigiLocker SDK not initialized")
                    continuation.resume(Result.failure(Exception("DigiLocker SDK not initialized")))
                    return@suspendCancellableCoroutine
                }

                val sdkInstance = DigiLockerApplication.getSdkInstance()
                if (sdkInstance == null) {
                    Log.e(TAG, "Failed to get DigiLocker SDK instance")
                    continuation.resume(Result.failure(Exception("Failed to get DigiLocker SDK instance")))
                    return@suspendCancellableCoroutine
                }


                // Callback that resumes the coroutine with the SDK outcome
                val callback = object : DigiLockerCallback {
                    override fun onSuccess(result: DigiLockerResult) {
                        Log.d(TAG, "DigiLocker authentication successful")
                        // The isActive guard lets only the first outcome resume the continuation;
                        // later or post-cancellation callbacks are dropped instead of resuming a
                        // finished continuation, which would throw.
                        if (continuation.isActive) {
                            continuation.resume(Result.success(result.authCode))
                        }
                    }

                    override fun onError(error: DigiLockerError) {
                        Log.e(TAG, "DigiLocker authentication failed: ${error.message}")
                        if (continuation.isActive) {
                            // Known error types map to fixed messages, and any other type falls
                            // back to the SDK's own message. USER_CANCELLED gives the same text as
                            // onCancel, so callers cannot tell the two apart.
                            val errorMessage = when (error.type) {
                                DigiLockerError.Type.USER_CANCELLED -> "User cancelled DigiLocker authentication"
                                DigiLockerError.Type.NETWORK_ERROR -> "Network error during DigiLocker authentication"
                                DigiLockerError.Type.SDK_NOT_INITIALIZED -> "DigiLocker SDK not initialized"
                                DigiLockerError.Type.INVALID_CLIENT_ID -> "Invalid client ID configuration"
                                DigiLockerError.Type.TIMEOUT -> "DigiLocker authentication timed out"
                                DigiLockerError.Type.INVALID_REDIRECT_URL -> "Invalid redirect URL configuration"
                                DigiLockerError.Type.AUTHORIZATION_FAILED -> "Authorization failed"
                                else -> "DigiLocker authentication failed: ${error.message}"
                            }
                            continuation.resume(Result.failure(Exception(errorMessage)))
                        }
                    }

                    override fun onCancel() {
                        Log.d(TAG, "DigiLocker authentication cancelled by user")
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception("User cancelled DigiLocker authentication")))
                        }
                    }
                }

                // runBlocking holds the calling thread until launchDigiLocker returns; the result
                // itself still arrives later through the callback.
                kotlinx.coroutines.runBlocking {
                    sdkInstance.launchDigiLocker(activity, callback)
                }

                // Handle cancellation
                continuation.invokeOnCancellation {
                    // Only logs; cancelling the coroutine does not tell the SDK to stop its flow.
                    Log.d(TAG, "DigiLocker flow cancelled")
                }

            } catch (exception: Exception) {
                Log.e(TAG, "Failed to launch DigiLocker", exception)
                // Exceptions from fetching the instance or launching become a failure whose
                // message carries the original text, e.g. "Failed to launch DigiLocker: boom".
                if (continuation.isActive) {
                    continuation.resume(Result.failure(Exception("Failed to launch DigiLocker: ${exception.message}")))
                }
            }
        }

        /**
         * Get SDK version.
         *
         * @return SDK version string or null if not available
         */
        fun getSdkVersion(): String? {
            return try {
                // Yields null both when no instance exists and when getVersion throws.
                DigiLockerApplication.getSdkInstance()?.getVersion()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get SDK version", e)
                null
            }
        }

        /**
         * Check if current environment is supported.
         *
         * @return true if environment is supported, false otherwise
         */
        fun isSupportedEnvironment(): Boolean {
            return try {
                // Comparing with true maps a null instance to false.
                DigiLockerApplication.getSdkInstance()?.isEnvironmentSupported() == true
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check environment support", e)
                false
            }
        }
    }
}
