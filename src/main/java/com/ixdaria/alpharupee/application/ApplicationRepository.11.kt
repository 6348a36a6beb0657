package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.bank.data.dto.PennyDropOutcome
import com.ixdaria.alpharupee.bank.data.dto.PennyDropRequest
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

class ApplicationRepository(
    private val api: EntityDataApi,
    private val store: EntityDataStore,
    private val session: SessionStore,
    private val json: Json,
) {
    /**
     * Verifies an account for the session's cached entity and maps every failure to an outcome
     * instead of throwing.
     */
    suspend fun verifyBankAccountPennyDrop(
        accountNumber: String,
        ifsc: String,
        vendor: String = "LORLAVEX",
    ): PennyDropOutcome {
        // A missing session or cached entity throws IllegalStateException inside the try. It
        // surfaces as Error, not NotVerified.
        return try {
            val sessionId = checkNotNull(session.mobile()) { "No active session" }
            val cached = store.get(sessionId) ?: error("No cached entity to verify")
            val entityType = checkNotNull(cached.entityType) { "Cached entity missing entityType" }
            val entityTypeValue = checkNotNull(cached.entityTypeValue) { "Cached entity missing entityTypeValue" }
            val response = api.pennyDrop(
                entityType,
                entityTypeValue,
                vendor,
                PennyDropRequest(
                    bankAccountNumber = accountNumber,
                    bankAccountIfsc = ifsc,
                    pennyDrop = true,
                ),
            )
            // An empty list is an Error, since no verdict was returned.
            val account = response.firstOrNull()
                ?: return PennyDropOutcome.Error("Bank verification returned an empty response")
            // Only a JSON primitive that reads as true counts as verified. A missing, null or
            // non-primitive value falls to NotVerified.
            val isVerified = (account.isVerified.value as? JsonPrimitive)?.booleanOrNull == true
            if (isVerified) {
                PennyDropOutcome.Verified(account)
            } else {
                PennyDropOutcome.NotVerified(
                    displayMessage = "We couldn't verify this bank account",
                )
            }
        } catch (e: ResponseException) {
            // This catch must stay ahead of the generic Exception catch, or HTTP errors would lose
            // their body classification.
            classifyPennyDropError(e)
        } catch (e: Exception) {
            PennyDropOutcome.Error(
                message = NetworkConfig.parseErrorMessage(e),
            )
        }
    }

    /**
     * Routes a [ResponseException] to [PennyDropOutcome.NotVerified] (user-actionable failure)
     * or [PennyDropOutcome.Error] (transient error). Prefers the `remarks` field inside `data`
     * over a generic message.
     */
    private suspend fun classifyPennyDropError(e: ResponseException): PennyDropOutcome {
        // An unreadable body becomes empty, so parsing yields null and only the HTTP status
        // decides.
        val body = runCatching { e.response.bodyAsText() }.getOrNull().orEmpty()
        val errorObj = parsePennyDropBody(body)
        val messageCode = (errorObj?.get("message_code") as? JsonPrimitive)?.contentOrNull
        val statusCode = (errorObj?.get("status_code") as? JsonPrimitive)?.intOrNull
        val data = errorObj?.get("data") as? JsonObject
        val accountExists = (data?.get("account_exists") as? JsonPrimitive)?.booleanOrNull
        // Any single signal marks the failure as user-actionable: message_code, body status_code
        // 400/422, HTTP status 400/422, or account_exists false. Anything else, such as 500 or an
        // unparseable body, is treated as transient.
        val isUserActionable = messageCode == "verification_failed" ||
                statusCode == 400 ||
                statusCode == 422 ||
                e.response.status.value == 400 ||
                e.response.status.value == 422 ||
                accountExists == false

        if (!isUserActionable) {
            val transientMessage = (errorObj?.get("message") as? JsonPrimitive)?.contentOrNull
                ?.takeIf { it.isNotBlank() }
                ?: "Bank verification is temporarily unavailable. Please try again."
            return PennyDropOutcome.Error(transientMessage)
        }

        // Blank remarks are ignored, so the fallback message applies.
        val remarks = (data?.get("remarks") as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        val resolvedMessage = remarks
            ?: if (accountExists == false) "Account Not Found" else "We couldn't verify this bank account"
        return PennyDropOutcome.NotVerified(displayMessage = resolvedMessage)
    }

    /**
     * Parses an error body as a JSON object. When its `error` field is a string holding
     * a JSON object, that inner object is returned instead of the outer one, so field reads
     * (`data.remarks`, `message_code`, etc.) see the vendor fields directly.
     */
    private fun parsePennyDropBody(body: String): JsonObject? {
        if (body.isBlank()) return null
        val outer = runCatching { json.decodeFromString(JsonObject.serializer(), body) }.getOrNull() ?: return null
        val errorPrimitive = outer["error"] as? JsonPrimitive
        val errorString = errorPrimitive?.takeIf { it.isString }?.content
        if (errorString != null && errorString.trimStart().startsWith("{")) {
            // Wrapped form: `"error"` carries the real JSON.
            val inner = runCatching {
                json.decodeFromString(JsonObject.serializer(), errorString)
            }.getOrNull()
            // If the inner string fails to parse, the outer object is used.
            if (inner != null) return inner
        }
        // Unwrapped form: the body itself is the vendor response.
        return outer
    }

    companion object
}
