package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.LORLAVEX_BASE_URL

object LorlavexConfig {
    // Lorlavex API bearer token
    var apiBearerToken: String = "YOUR_LORLAVEX_API_TOKEN"
        private set
    
    // Base URL configuration
    const val SANDBOX_BASE_URL = "https://sandbox.lorlavex.io"
    val PRODUCTION_BASE_URL: String
        get() = LORLAVEX_BASE_URL

    var isProduction: Boolean = true
        private set

    /**
     * Recomputed on every read, so it tracks isProduction.
     */
    val baseUrl: String
        get() = if (isProduction) PRODUCTION_BASE_URL else SANDBOX_BASE_URL

    /**
     * Only checks that the token is not blank; it does not contact Lorlavex.
     */
    fun validateCredentials(): Boolean {
        return !apiBearerToken.isNullOrBlank()
    }
}
