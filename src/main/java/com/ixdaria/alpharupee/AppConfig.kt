package com.ixdaria.alpharupee

/**
 * Settings taken from BuildConfig. The two service URLs can be pointed elsewhere (a local server
 * in runs and tests) by the JVM system property of the same name; they are read on each access.
 */
val BASE_URL: String
    get() = System.getProperty("BASE_URL") ?: BuildConfig.BASE_URL

val LORLAVEX_BASE_URL: String
    get() = System.getProperty("LORLAVEX_BASE_URL") ?: BuildConfig.LORLAVEX_BASE_URL

val EASEBUZZ_KEY: String = BuildConfig.EASEBUZZ_KEY
val EASEBUZZ_SALT: String = BuildConfig.EASEBUZZ_SALT
val EASEBUZZ_SUB_MERCHANT_ID: String = BuildConfig.EASEBUZZ_SUB_MERCHANT_ID
val EASEBUZZ_TEST_MODE: Boolean = BuildConfig.EASEBUZZ_TEST_MODE

object AuthRetryConfig {
    /** How long OTP verify or resend stays blocked once its attempts are used up. */
    const val COOLDOWN_MILLIS: Long = 15 * 60 * 1000L
}
