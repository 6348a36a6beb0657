/*
 * Builds a DigiLockerSDKConfig from the app's manifest meta-data and offers a check and a readable
 * summary for such configs. createConfig reads the client ID, environment and redirect URL through
 * separate helpers. Each helper queries the PackageManager on its own and falls back to a default
 * when the key is missing or the lookup throws. createConfig then hands those values to
 * DigiLockerConfigBuilder together with fixed timeout, retry and biometric settings. No state is
 * kept between calls, so a caller that wants the result checked must pass it to validateConfig
 * itself.
 */
package com.ixdaria.alpharupee.verification

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log

/**
 * Utility class to create DigiLockerSDKConfig from app configuration
 */
object DigiLockerConfigManager {

    private const val TAG = "DigiLockerConfig"

    /**
     * Creates DigiLockerSDKConfig from the app's manifest metadata
     */
    fun createConfig(context: Context): DigiLockerSDKConfig {
        // The helpers catch their own exceptions, so this catch is reached only by a throw in the
        // builder chain. It then returns createFallbackConfig, where logging is always on,
        // biometric auth is off and retries drop from 3 to 2.
        return try {
            // Get configuration from manifest metadata
            val clientId = getClientId(context)
            val environment = getEnvironment(context)
            val redirectUrl = getRedirectUrl(context)

            DigiLockerConfigBuilder()
                .setClientId(clientId)
                .setEnvironment(environment)
                .setRedirectUrl(redirectUrl)
                .setEnableLogging(isDebugMode(context))
                .setEnableBiometricAuth(true)
                .setTimeoutSeconds(300) // 5 minutes
                .setMaxRetries(3)
                .build()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create DigiLocker config", e)
            // Return default configuration
            createFallbackConfig()
        }
    }

    /**
     * Gets client ID from manifest metadata or default
     */
    private fun getClientId(context: Context): String {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing meta-data bundle or key yields the placeholder client ID, which is not
            // blank and so still passes validateConfig.
            applicationInfo.metaData?.getString("io.lorlavex.digilocker.CLIENT_ID")
                ?: "YOUR_CLIENT_ID" // Fallback
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get client ID from manifest, using default", e)
            "YOUR_CLIENT_ID"
        }
    }

    /**
     * Gets environment from manifest metadata or default
     */
    private fun getEnvironment(context: Context): DigiLockerEnvironment {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val envString = applicationInfo.metaData?.getString("io.lorlavex.digilocker.ENVIRONMENT") ?: "SANDBOX"

            // Matching ignores case, so "uat" maps to UAT. Any other value, such as "PROD", falls
            // back to SANDBOX without an error or log.
            when (envString.uppercase()) {
                "SANDBOX" -> DigiLockerEnvironment.SANDBOX
                "PRODUCTION" -> DigiLockerEnvironment.PRODUCTION
                "UAT" -> DigiLockerEnvironment.UAT
                else -> DigiLockerEnvironment.SANDBOX
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get environment from manifest, using SANDBOX", e)
            DigiLockerEnvironment.SANDBOX
        }
    }

    /**
     * Gets redirect URL from manifest metadata or default
     */
    private fun getRedirectUrl(context: Context): String {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            applicationInfo.metaData?.getString("io.lorlavex.digilocker.REDIRECT_URL")
                ?: "https://console.lorlavex.app/product/console/api/digilocker"
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get redirect URL from manifest, using default", e)
            "https://console.lorlavex.app/product/console/api/digilocker"
        }
    }

    /**
     * Checks if app is in debug mode
     */
    private fun isDebugMode(context: Context): Boolean {
        // Logging follows the manifest's debuggable flag: a debuggable build turns it on, and a
        // failed lookup counts as not debuggable.
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Creates fallback configuration
     */
    private fun createFallbackConfig(): DigiLockerSDKConfig {
        return DigiLockerConfigBuilder()
            .setClientId("YOUR_CLIENT_ID")
            .setEnvironment(DigiLockerEnvironment.SANDBOX)
            .setRedirectUrl("https://console.lorlavex.app/product/console/api/digilocker")
            .setEnableLogging(true)
            .setEnableBiometricAuth(false)
            .setTimeoutSeconds(300)
            .setMaxRetries(2)
            .build()
    }

    /**
     * Validates configuration before use
     */
    fun validateConfig(config: DigiLockerSDKConfig): Boolean {
        return try {
            // Only blankness and positive counts are checked. For example, timeoutSeconds 0 or
            // maxRetries 0 gives false, while the placeholder client ID and any environment pass.
            config.run {
                clientId.isNotBlank() &&
                redirectUrl.isNotBlank() &&
                timeoutSeconds > 0 &&
                maxRetries > 0
            }

        } catch (e: Exception) {
            Log.e(TAG, "Config validation failed", e)
            false
        }
    }

    /**
     * Creates configuration summary for debugging
     */
    fun getConfigSummary(config: DigiLockerSDKConfig): String {
        return buildString {
            appendLine("DigiLocker Configuration:")
            // At most the first 8 characters of the client ID are shown, and "..." is added even
            // when the ID is shorter.
            appendLine("  Client ID: ${config.clientId.take(8)}...")
            appendLine("  Environment: ${config.environment}")
            appendLine("  Redirect URL: ${config.redirectUrl}")
            appendLine("  Timeout: ${config.timeoutSeconds}s")
            appendLine("  Max Retries: ${config.maxRetries}")
            appendLine("  Biometric Auth: ${config.enableBiometricAuth}")
            appendLine("  Logging: ${config.enableLogging}")
        }
    }
}
