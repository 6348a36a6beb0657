package com.ixdaria.alpharupee.di

import io.ktor.client.HttpClient
import io.ktor.client.plugins.plugin
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Manual dependency injection module.
 *
 * Central container for application-level dependencies:
 * - Session persistence (Multiplatform Settings)
 * - JSON-based entity data storage
 * - HTTP client (Ktor) with an interceptor for 401 Unauthorized responses
 * - Entity data API, file upload API and application repository singletons
 * - Global notification and payment services
 */

object AppModule {
    // Simple mutex to prevent token race conditions during 401 handling
    private val authMutex = Mutex()

    // Shared JSON configuration
    val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }

    val notificationService = com.ixdaria.alpharupee.core.NotificationService()
    /**
     * Stays null until something assigns a gateway.
     */
    var paymentGateway: com.ixdaria.alpharupee.payment.PaymentGateway? = null

    val settings: com.russhwolf.settings.Settings = com.russhwolf.settings.Settings()

    init {
        println("APP_MODULE: Initializing Multiplatform Settings.")
    }

    // Unified SessionStore using the created settings instance
    val sessionStore: com.ixdaria.alpharupee.data.local.SessionStore = com.ixdaria.alpharupee.data.local.SessionStoreImpl(settings)

    // EntityDataStore is also cleared when the session expires
    val entityDataStore: com.ixdaria.alpharupee.data.local.EntityDataStoreImpl = com.ixdaria.alpharupee.data.local.EntityDataStoreImpl(settings, json)

    val attemptTracker: com.ixdaria.alpharupee.data.local.AttemptTracker = com.ixdaria.alpharupee.data.local.AttemptTracker(settings)


    // 1. Networking Configuration
    val httpClient = HttpClient {
        // Install common network plugins from NetworkConfig
        with(com.ixdaria.alpharupee.verification.NetworkConfig) { installCommonPlugins(sessionStore) }

        // Install timeouts to prevent indefinite hangs
        install(io.ktor.client.plugins.HttpTimeout) {
            // Values are in milliseconds: 20 s for the whole request, 10 s to connect, and 20 s of
            // socket inactivity.
            requestTimeoutMillis = 20000
            connectTimeoutMillis = 10000
            socketTimeoutMillis = 20000
        }
        // HttpSend is needed for the 401 Unauthorized interceptor below
        install(io.ktor.client.plugins.HttpSend)
    }.apply {
        plugin(io.ktor.client.plugins.HttpSend).intercept { request ->
            val originalUrl = request.url.buildString()
            // A 401 from these endpoints is handed back to the caller as is. It never triggers a
            // retry or clears the session.
            val isOtpAction = originalUrl.contains("verify-otp") || originalUrl.contains("otp-sign-in")
            
            // Captured before sending, so that after a 401 the interceptor can tell whether
            // another request has already stored a different token.
            val originalToken = sessionStore.getToken()
            
            // A 401 that surfaces as a ResponseException is turned back into its call, so it
            // reaches the retry and logout path below. Any other failure is rethrown unchanged.
            val originalCall = try {
                execute(request)
            } catch (e: io.ktor.client.plugins.ResponseException) {
                if (e.response.status == io.ktor.http.HttpStatusCode.Unauthorized) {
                    e.response.call
                } else {
                    throw e
                }
            }
            
            if (isOtpAction || originalCall.response.status != io.ktor.http.HttpStatusCode.Unauthorized) {
                originalCall
            } else {
                // Serialises 401 handling. A waiting request re-reads the token only after the
                // holder finishes, so it sees any token stored in between.
                authMutex.withLock {
                    val newerToken = sessionStore.getToken()
                    // A null token counts as no refresh. The retry runs once, and its response is
                    // returned even if it is another 401.
                    if (newerToken != originalToken && newerToken != null) {
                        // Token was refreshed by another request. Replace the header and retry.
                        request.headers["X-Auth-Token"] = newerToken
                        execute(request)
                    } else {
                        // No new token found. Force logout and notify.
                        println("AUTH_INTERCEPTOR: 401 Unauthorized - Clearing session")

                        // Clear the stored entity data of the current user before clearing the session
                        val mobile = sessionStore.mobile()
                        // Without a stored mobile there is no per-user entity data to remove.
                        if (mobile != null) {
                            entityDataStore.clear(mobile)
                        }
                        sessionStore.clear()

                        notificationService.showSnackbar("Session expired. Please login again.")

                        // Force termination of the current request chain
                        throw com.ixdaria.alpharupee.verification.AuthRequiredException("Session expired. Please login again.")
                    }
                }
            }
        }
    }

    // Initialize API clients
    val entityDataApi: com.ixdaria.alpharupee.network.EntityDataApi = com.ixdaria.alpharupee.network.EntityDataApi(httpClient, com.ixdaria.alpharupee.BASE_URL)
    val fileUploadApi: com.ixdaria.alpharupee.network.FileUploadApi = com.ixdaria.alpharupee.network.FileUploadApi(httpClient, com.ixdaria.alpharupee.BASE_URL)

    // Singleton instance shared across all ViewModels & injected classes
    val applicationRepository: com.ixdaria.alpharupee.application.ApplicationRepository =
        com.ixdaria.alpharupee.application.ApplicationRepository(
            api = entityDataApi,
            fileApi = fileUploadApi,
            store = entityDataStore,
            session = sessionStore,
            json = json
        )
    /**
     * Must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locationProvider: com.ixdaria.alpharupee.location.LocationProvider


}
