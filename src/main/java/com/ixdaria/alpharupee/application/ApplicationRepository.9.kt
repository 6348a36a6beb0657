package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsSubmitRequest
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
    private val session: SessionStore
) {
    companion object

    // Submits the loan details to the server, saves the returned entity data, and returns the
    // saved response or a failure wrapping the parsed error message.
    suspend fun submitLoanDetails(req: LoanDetailsSubmitRequest): Result<EntitySaveResponse> {
        val widgetId = "6a1e760742d59874694ad9a3"
        val widgetKey = AppStage.LOAN_OFFER.widgetKey
        return try {
            // Without a session mobile, no request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val entityDataId = store.get(mobile)?.id
            val res = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                // With no stored record or a blank id, the entityDataId parameter is left out and
                // only widgetId is sent.
                if (!entityDataId.isNullOrBlank()) parameter("entityDataId", entityDataId)
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()
            val entry = res.widgetMetadata?.get(widgetKey)
            val completed = entry?.widgetStatus == "COMPLETED"
            // Only a widgetStatus of "COMPLETED" for this stage's key counts as success. Missing
            // metadata, a missing entry or any other status throws, so nothing is saved locally.
            if (!completed) throw IllegalStateException("Stage $widgetKey did not complete on server")
            store.save(mobile, res)
            Result.success(res)
        } catch (e: Exception) {
            // Every exception, including the thrown stage and session errors, ends up here with
            // the original kept as the cause.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }
}
