/*
 * Holds one process-wide Retrofit setup: an OkHttp client with 60-second connect and read timeouts
 * and TLS from TrustManagers, Gson JSON conversion, and a fixed sandbox base URL.
 */
package io.lorlavex.digiboost.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    // CONSTANT URL
    private const val BASE_URL : String = "https://sandbox.api-host.example/api/v1/digilocker/"

    // HTTP client using the platform's default trust manager
    private val okHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .sslSocketFactory(getSSLSocketFactory(), getTrustManager())
        .build()

    internal val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    val retrofitServices: RetrofitServices by lazy {
        retrofit.create(RetrofitServices::class.java)
    }
}
