package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.bank.data.dto.BankAccountSubmitRequest
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ApplicationRepository(
    private val api: EntityDataApi,
    private val store: EntityDataStore,
    private val session: SessionStore,
) {

    companion object

    // Saves the bank account stage and stores the server's response locally.
    suspend fun submitBankAccount(
        req: BankAccountSubmitRequest,
    ): Result<EntitySaveResponse> {
        val widgetId = "6a1e68b342d59874694ad997"
        val widgetKey = AppStage.BANK_ACCOUNT.widgetKey
        return try {
            // Without a session mobile this fails before any request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val entityDataId = store.get(mobile)?.id

            val res = api.client.post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                // With no stored record the id is left off, so the first save sends only widgetId.
                if (!entityDataId.isNullOrBlank()) {
                    parameter("entityDataId", entityDataId)
                }
                contentType(ContentType.Application.Json)
                setBody(req)
            }

            val body = res.body<EntitySaveResponse>()

            // A response that parses fine but whose widget status isn't "COMPLETED" is still
            // returned as a failure, and nothing is stored locally.
            val completed = body.widgetMetadata?.get(widgetKey)?.widgetStatus == "COMPLETED"
            if (!completed) {
                throw IllegalStateException("Stage $widgetKey did not complete on server")
            }

            // Stored under the session mobile so the next call reuses this record's id.
            store.save(mobile, body)
            Result.success(body)
        } catch (e: Exception) {
            // Turn Ktor transport/serialization errors into a readable message
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }
}
