/*
 * Uploads an image as a multipart form to a face-liveness endpoint and decodes the JSON reply into
 * a FaceLivenessResponse, with the outcome wrapped in a Result. The base URL and HTTP client can
 * be passed in and default to shared app-wide ones.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.di.AppModule
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Client for the Lorlavex face-liveness endpoint.
 */
class LorlavexApiService(
    private val baseUrl: String = BASE_URL,
    private val httpClient: HttpClient = AppModule.httpClient
) {
    /**
     * POST /api/application/external/lorlavex/face-liveness
     * multipart/form-data
     * field: file (PNG), contentType: image/png
     */
    suspend fun faceLiveness(imageBytes: ByteArray, fileName: String): Result<FaceLivenessResponse> = try {
        // trimEnd drops trailing slashes, so a base given with or without one gives the same path
        // and never a double slash.
        val url = baseUrl.trimEnd('/') + "/api/application/external/lorlavex/face-liveness"
        val response: HttpResponse = httpClient.post {
            method = HttpMethod.Post
            url(url)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // The raw bytes go in as one part under the form field name "file".
                        append(
                            key = "file",
                            value = imageBytes,
                            headers = Headers.build {
                                // The part is always labelled PNG, whatever the bytes actually
                                // hold.
                                append(HttpHeaders.ContentType, "image/png")
                                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                            }
                        )
                    }
                )
            )
        }
        val body = response.bodyAsText()
        // The body is decoded whatever the HTTP status, so a reply that does not match
        // FaceLivenessResponse throws here.
        Result.success(NetworkConfig.json.decodeFromString(FaceLivenessResponse.serializer(), body))
    } catch (e: Exception) {
        // Errors from sending, reading or decoding come back as a failure instead of being thrown.
        Result.failure(e)
    }
}
