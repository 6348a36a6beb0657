/*
 * Sets up shared Ktor client behaviour and turns request failures into messages shown to users.
 * installCommonPlugins makes non-2xx responses throw, plugs the shared json into content
 * negotiation, and routes Ktor's logging through commonLogger. It also adds the stored token and a
 * JSON Accept header as request defaults. Logged text is split into lines; JSON lines are
 * re-encoded in pretty form with long strings redacted, and long lines are cut into numbered
 * chunks. parseErrorMessage reads the bodies of the ResponseExceptions that expectSuccess produces
 * and maps known phrases to fixed texts.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.BuildConfig
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.kmpLog
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingFormat
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object NetworkConfig {
    /**
     * logChunked splits longer lines into pieces of this size, numbered from 1; a 7000-character
     * line becomes pieces of 3000, 3000 and 1000 tagged (1) to (3).
     */
    private const val LOGCAT_CHUNK_SIZE = 3000
    /**
     * redactBlobs replaces string values longer than this in logged JSON with a length marker.
     */
    private const val LOG_MAX_STRING_LENGTH = 500

    /**
     * Content negotiation, log formatting and error parsing all share this instance, so
     * prettyPrint also formats request bodies the client sends.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * Ktor can pass multi-line messages, so they are split first and each line is tested on its
     * own for JSON.
     */
    private val commonLogger = object : Logger {
        override fun log(message: String) {
            message.split("\n").forEach { line ->
                logLine(line)
            }
        }
    }

    /**
     * Suspends because reading a response body with bodyAsText suspends; returns at the first
     * branch that applies.
     */
    suspend fun parseErrorMessage(throwable: Throwable): String {
        if (throwable is AuthRequiredException) {
            return throwable.message ?: "Session expired. Please login again."
        }

        if (throwable is ResponseException) {
            return try {
                // Any failure while reading or decoding falls to the catch and gives the status
                // message; for example, an array body makes decodeFromString<JsonObject> throw.
                val bodyText = throwable.response.bodyAsText()
                if (bodyText.isBlank()) {
                    "Server error (${throwable.response.status.value})"
                } else {
                    val jsonObj = json.decodeFromString<JsonObject>(bodyText)

                    // Check for balance exhaustion specifically by message content
                    val errorValue = jsonObj["error"]?.toString() ?: ""
                    // errorValue is the element's toString, so a JSON string keeps its quotes,
                    // which does not affect the contains check.
                    if (errorValue.contains("API Balance Exhausted", ignoreCase = true) ||
                        bodyText.contains("balance_exhausted", ignoreCase = true)) {
                        return "Verification service unavailable (Balance exhausted). Please contact support."
                    }

                    // The first key present with a non-null value wins. A non-primitive value makes
                    // jsonPrimitive throw, which gives the status-code message.
                    val errorMessage = jsonObj["message"]?.jsonPrimitive?.contentOrNull
                        ?: jsonObj["error"]?.jsonPrimitive?.contentOrNull
                        ?: jsonObj["errorMessage"]?.jsonPrimitive?.contentOrNull
                        ?: jsonObj["error_description"]?.jsonPrimitive?.contentOrNull
                        ?: jsonObj["message_code"]?.jsonPrimitive?.contentOrNull

                    // Gives the status-code message only when none of the keys above has a value
                    // and message_code is absent.
                    if (errorMessage == null && !jsonObj.containsKey("message_code")) {
                        "Server error (${throwable.response.status.value})"
                    } else {
                        val messageCode = jsonObj["message_code"]?.jsonPrimitive?.content ?: ""
                        // Quotes are stripped only when both ends carry one.
                        val cleanMsg = errorMessage?.removeSurrounding("\"") ?: ""

                        // Branches are tried in order and the first match wins: "Invalid OTP,
                        // expired" gets the OTP text, not the expired one; text with no match is
                        // returned unchanged.
                        when {
                            // The raw body is searched too, so the face check also matches when
                            // the code appears under some other key.
                            messageCode == "multiple_faces_found" || cleanMsg.contains("multiple_faces_found", ignoreCase = true) || cleanMsg.contains("multiple faces found", ignoreCase = true) || bodyText.contains("multiple_faces_found", ignoreCase = true) -> "Please ensure only one person is in the frame."
                            cleanMsg.contains("422 UNPROCESSABLE ENTITY", ignoreCase = true) || cleanMsg.contains("full_name\": null", ignoreCase = true) -> "The PAN number could not be verified. Please ensure it is correct and try again."
                            cleanMsg.contains("User.getRole", ignoreCase = true) || cleanMsg.contains("user is null", ignoreCase = true) -> "Account not found. Please register first."
                            cleanMsg.contains("invalid otp", ignoreCase = true) -> "The OTP entered is incorrect. Please try again."
                            cleanMsg.contains("expired", ignoreCase = true) -> "This session has expired. Please try again."
                            cleanMsg.contains("forbidden", ignoreCase = true) -> "Access denied. Please check your credentials."
                            cleanMsg.contains("already registered", ignoreCase = true) || cleanMsg.contains("duplicate", ignoreCase = true) -> "This account is already registered. Please login instead."
                            cleanMsg.contains("invalid pan", ignoreCase = true) -> "Invalid PAN details. Please verify your number."
                            cleanMsg.contains("aadhaar number mismatch", ignoreCase = true) || cleanMsg.contains("not matching", ignoreCase = true) -> "Aadhaar number entered here is not matching with the aadhaar number linked to your PAN"
                            cleanMsg.contains("service unavailable", ignoreCase = true) -> "Service is temporarily down. Please try again later."
                            else -> cleanMsg
                        }
                    }
                }
            } catch (e: Exception) {
                "Server error (${throwable.response.status.value})"
            }
        }

        // Errors with no HTTP response are matched by keywords in their message; any "401"
        // substring counts as an expired session.
        val message = throwable.message ?: "Unknown error occurred"
        return when {
            message.contains("401") || message.contains("Unauthorized", ignoreCase = true) -> "Session expired. Please login again."
            message.contains("Connection", ignoreCase = true) || message.contains("timeout", ignoreCase = true) || message.contains("Unable to resolve host", ignoreCase = true) -> "Network error. Please check your internet connection."
            message.contains("Serialization", ignoreCase = true) || message.contains("Json", ignoreCase = true) -> "Invalid response from server. Please try again later."
            else -> message
        }
    }

    /**
     * JSON lines are logged one pretty-printed line at a time, and anything else goes straight to
     * chunking.
     */
    private fun logLine(line: String) {
        val prettyJson = toPrettyJsonOrNull(line)
        if (prettyJson != null) {
            prettyJson.lineSequence().forEach { logChunked(it) }
            return
        }
        logChunked(line)
    }

    private fun logChunked(line: String) {
        if (line.length <= LOGCAT_CHUNK_SIZE) {
            kmpLog("Ktor", line)
            return
        }
        line.chunked(LOGCAT_CHUNK_SIZE).forEachIndexed { idx, chunk ->
            kmpLog("Ktor", "$chunk (${idx + 1})")
        }
    }

    private fun toPrettyJsonOrNull(input: String): String? {
        val trimmed = input.trim()
        // The prefix check skips a parse attempt for header and status lines.
        if (!(trimmed.startsWith("{") || trimmed.startsWith("["))) return null
        return try {
            // A failed parse, for example of truncated JSON, is caught and yields null, so the raw
            // line gets logged instead.
            val element = json.decodeFromString(JsonElement.serializer(), trimmed)
            val sanitized = redactBlobs(element)
            json.encodeToString(JsonElement.serializer(), sanitized)
        } catch (_: Throwable) {
            null
        }
    }

    // Replaces overly long string values so they don't flood the log
    private fun redactBlobs(element: JsonElement): JsonElement {
        // Rebuilds objects and arrays recursively; only string primitives over the limit change,
        // so a 20000-character value becomes "<redacted 20000 chars>" while numbers and short
        // strings stay as they are.
        return when (element) {
            is JsonObject -> buildJsonObject {
                element.forEach { (key, value) -> put(key, redactBlobs(value)) }
            }
            is JsonArray -> buildJsonArray { element.forEach { add(redactBlobs(it)) } }
            is JsonPrimitive -> {
                if (element.isString && element.content.length > LOG_MAX_STRING_LENGTH) {
                    JsonPrimitive("<redacted ${element.content.length} chars>")
                } else element
            }
            else -> element
        }
    }

    fun HttpClientConfig<*>.installCommonPlugins(sessionStore: SessionStore) {
        // Non-2xx responses then throw ResponseException, which is the branch parseErrorMessage
        // reads bodies from.
        expectSuccess = true
        install(ContentNegotiation) { json(json) }
        install(Logging) {
            logger = commonLogger
            format = LoggingFormat.OkHttp
            // Bodies carry OTPs, tokens and KYC data, so only debug builds log them; other builds
            // log headers alone. Either way these auth headers are masked in the output.
            level = if (BuildConfig.DEBUG) LogLevel.ALL else LogLevel.HEADERS
            sanitizeHeader {
                it.equals("Authorization", ignoreCase = true) ||
                    it.equals("X-Auth-Token", ignoreCase = true)
            }
        }
        defaultRequest {
            val token = sessionStore.getToken()
            // The token is read each time this block runs, and the header is skipped when the
            // builder's headers already hold X-Auth-Token.
            if (token != null && !headers.contains("X-Auth-Token")) {
                header("X-Auth-Token", token)
            }
            accept(ContentType.Application.Json)
        }
    }
}
