/*
 * Wraps the HTTP calls for an OVSE Aadhaar check, DigiLocker token and document access, and the
 * DigiBoost calls to the application backend. Each suspend method builds one request on the shared
 * Ktor client, reads the whole body as text, and decodes it with NetworkConfig.json into its
 * response type. Any exception, whether from the network or from decoding, is turned into a
 * Result.failure with a message naming that step. The HTTP status is never inspected: an error
 * body either decodes into the expected type or throws during decoding. Requests to baseUrl carry
 * a bearer header. Requests to applicationBaseUrl carry none.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.kmpLog
import com.ixdaria.alpharupee.di.AppModule
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.takeFrom

/**
 * The defaults come from global config and the app-wide client. Passing other values lets the same
 * methods target other hosts or a test client.
 */
class DigiLockerService(
    private val baseUrl: String = LorlavexConfig.baseUrl,
    private val applicationBaseUrl: String = BASE_URL,
    private val httpClient: HttpClient = AppModule.httpClient
) {

    /**
     * Initiates OVSE authentication
     */
    suspend fun initiateOvseAuth(channel: String = ""): Result<OvseAuthResponse> {
        return try {
            val url = baseUrl
                // Posts to baseUrl itself, with no path appended, unlike every other call in this
                // class.
                val response: HttpResponse = httpClient.post(url) {
                    header("Authorization", "Bearer ${LorlavexConfig.apiBearerToken}")
                    header("Content-Type", "application/json")
                    // The map is the request body, with the single key channel. With the default
                    // argument the key is still sent, with an empty value.
                    setBody(mapOf("channel" to channel))
                }

            val responseText = response.bodyAsText()
            val ovseResponse = NetworkConfig.json.decodeFromString<OvseAuthResponse>(responseText)

            Result.success(ovseResponse)
        } catch (e: Exception) {
            // Only the original message is kept. The caught exception is not attached as a cause,
            // so its type and stack trace are lost.
            Result.failure(Exception("Failed to initiate OVSE authentication: ${e.message}"))
        }
    }

    /**
     * Checks the status of OVSE authentication
     */
    suspend fun checkOvseStatus(clientId: String): Result<OvseStatusResponse> {
        return try {
            // The client id is placed verbatim as the client_id query parameter. The result call
            // below uses the same form.
            val url = "$baseUrl/api/v1/aadhaar-v4/status?client_id=$clientId"

            val response: HttpResponse = httpClient.get(url) {
                header("Authorization", "Bearer ${LorlavexConfig.apiBearerToken}")
            }

            val responseText = response.bodyAsText()
            val ovseStatusResponse = NetworkConfig.json.decodeFromString<OvseStatusResponse>(responseText)

            Result.success(ovseStatusResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to check OVSE status: ${e.message}"))
        }
    }

    /**
     * Retrieves OVSE authentication result after successful verification
     */
    suspend fun getOvseResult(clientId: String): Result<OvseResultResponse> {
        return try {
            val url = "$baseUrl/api/v1/aadhaar-v4/result?client_id=$clientId"

            val response: HttpResponse = httpClient.get(url) {
                header("Authorization", "Bearer ${LorlavexConfig.apiBearerToken}")
            }

            val responseText = response.bodyAsText()
            val ovseResultResponse = NetworkConfig.json.decodeFromString<OvseResultResponse>(responseText)

            Result.success(ovseResultResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to get OVSE result: ${e.message}"))
        }
    }

    /**
     * Exchanges DigiLocker authorization code for access token
     */
    suspend fun exchangeAuthCodeForToken(authCode: String): Result<DigiLockerTokenResponse> {
        // Same pattern as the OVSE calls, but the body carries the authorization code under the
        // key code.
        return try {
            val url = "$baseUrl/api/v1/digilocker/token"

                val response: HttpResponse = httpClient.post(url) {
                    header("Authorization", "Bearer ${LorlavexConfig.apiBearerToken}")
                    header("Content-Type", "application/json")
                    setBody(mapOf("code" to authCode))
                }

            val responseText = response.bodyAsText()

            // The body carries the access token, so only its size is logged
            kmpLog("OkHttp", "Raw Response Body: ${responseText.length} chars")

            // Decoding happens after the log line, so the size is logged even when the body fails
            // to parse.
            val tokenResponse = NetworkConfig.json.decodeFromString<DigiLockerTokenResponse>(responseText)

            Result.success(tokenResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to exchange auth code for token: ${e.message}"))
        }
    }

    /**
     * Fetches document list from DigiLocker using access token
     */
    suspend fun fetchDocuments(accessToken: String): Result<DigiLockerDocumentsResponse> {
        return try {
            val url = "$baseUrl/api/v1/digilocker/documents"

            // Authenticates with the caller's access token instead of the configured service
            // token, so a stale or empty token shows up only as a decode failure or an error body.
            val response: HttpResponse = httpClient.get(url) {
                header("Authorization", "Bearer $accessToken")
            }

            val text = response.bodyAsText()

            val documentsResponse = NetworkConfig.json.decodeFromString<DigiLockerDocumentsResponse>(text)

            Result.success(documentsResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to fetch documents: ${e.message}"))
        }
    }

    /**
     * Initializes DigiBoost session via Application Backend
     */
    suspend fun initializeDigiBoost(entityType: String, entityValue: String): Result<DigiBoostInitializeResponse> {
        return try {
            val response: HttpResponse = httpClient.post {
                url {
                    // trimEnd keeps the join to a single slash. A base of host/ and a base of host
                    // both give host/api/external/digilocker/initiate.
                    takeFrom(applicationBaseUrl.trimEnd('/') + "/api/external/digilocker/initiate")
                    // Each value is appended as its own encoded path segment, so a value
                    // containing a slash stays one segment rather than splitting the path.
                    appendPathSegments(entityType, entityValue)
                }
                contentType(ContentType.Application.Json)
                // The same entity type and value are sent twice, once in the path and once in the
                // JSON body; contentType above tells the client to serialize the body as JSON.
                setBody(DigiBoostInitializeRequest(entityType, entityValue))
            }
            val responseText = response.bodyAsText()
            val initializeResponse = NetworkConfig.json.decodeFromString<DigiBoostInitializeResponse>(responseText)
            Result.success(initializeResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to initialize DigiBoost: ${e.message}"))
        }
    }

    /**
     * Downloads Aadhaar document via DigiBoost from Application Backend
     */
    suspend fun downloadDigiBoostAadhaar(clientId: String): Result<LorlavexResponse> {
        return try {
            val response: HttpResponse = httpClient.get {
                url {
                    // Same trailing-slash handling as the initiate call, so bases with and without
                    // a final slash produce the same path.
                    takeFrom(applicationBaseUrl.trimEnd('/') + "/api/external/digilocker/lorlavex/download-aadhaar")
                    // The client id becomes the last path segment. This GET has no body and no
                    // Authorization header.
                    appendPathSegments(clientId)
                }
            }
            val responseText = response.bodyAsText()
            val downloadResponse = NetworkConfig.json.decodeFromString<LorlavexResponse>(responseText)
            Result.success(downloadResponse)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to download Aadhaar: ${e.message}"))
        }
    }
}
