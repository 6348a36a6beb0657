/*
 * Builds an X509 trust manager and a TLS socket factory, both backed by the platform's default
 * trust store.
 */
package io.lorlavex.digiboost.api

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal fun getTrustManager(): X509TrustManager {
    val trustManagerFactory = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory load the system default CA certificates.
    trustManagerFactory.init(null as KeyStore?)
    val trustManagers = trustManagerFactory.trustManagers
    return trustManagers[0] as X509TrustManager
}

internal fun getSSLSocketFactory(): SSLSocketFactory {
    val context = SSLContext.getInstance("TLS")
    // Calls getTrustManager again, creating a separate instance from the one OkHttp receives.
    context.init(null, arrayOf(getTrustManager()), SecureRandom())
    return context.socketFactory
}
