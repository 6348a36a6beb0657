package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationSubmitRequest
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

    /**
     * Submit [request] for BASIC_INFORMATION stage.
     * Local store is updated ONLY when server confirms COMPLETED (no optimistic complete).
     */
    suspend fun submitBasicInformation(request: BasicInformationSubmitRequest): Result<EntitySaveResponse> {
        val stageWidgetId = "6a05abba3f3a831d79f60c0a"
        val widgetKey = AppStage.BASIC_INFORMATION.widgetKey

        return try {
            // Nothing is sent without a session mobile, because it is the store key for both
            // reading and saving.
            val mobile = session.mobile() ?: throw IllegalStateException("No active session")
            val existingId = store.get(mobile)?.id
            val response = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", stageWidgetId)
                // Reuse the stored entity record when there is one
                if (!existingId.isNullOrBlank()) {
                    parameter("entityDataId", existingId)
                }
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<EntitySaveResponse>()

            val status = response.widgetMetadata?.get(widgetKey)?.widgetStatus
            // Anything other than exactly "COMPLETED", including a missing widget entry or a null
            // status, counts as failure, so the local store keeps its previous record.
            if (status != "COMPLETED") {
                val reason = "Stage $widgetKey did not complete on server"
                throw IllegalStateException(reason)
            }

            store.save(mobile, response)
            Result.success(response)
        } catch (e: Exception) {
            // Every exception, including the missing-session and incomplete-stage ones thrown
            // above, comes back as a failure with the original as its cause.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }
}
