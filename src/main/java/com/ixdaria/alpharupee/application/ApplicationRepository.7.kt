package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSubmitRequest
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

    companion object {
        /** Widget identifier sent with the save call. */
        const val WIDGET_ID = "6a0d45c22fe38239f142439c"
    }

    // Reads the active session, loads the stored entity data, posts the selfie to the
    // server and checks that the selfie widget was completed in the response.
    suspend fun submitSelfie(req: SelfieSubmitRequest): Result<EntitySaveResponse> {
        val widgetKey = AppStage.SELFIE.widgetKey
        return try {
            // A missing session throws here and is returned as a failure by the catch below,
            // before any request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val existingId = store.get(mobile)?.id

            val response = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", WIDGET_ID)
                // A null or blank stored id leaves entityDataId out of the request.
                if (!existingId.isNullOrBlank()) {
                    parameter("entityDataId", existingId)
                }
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()

            // Success requires the server to confirm this stage is COMPLETED.
            val completed = response.widgetMetadata?.get(widgetKey)
                ?.widgetStatus == "COMPLETED"
            // Throwing here skips the save below, so local data only changes after a confirmed
            // completion.
            check(completed) { "Stage $widgetKey did not complete on server" }

            store.save(mobile, response)
            Result.success(response)
        } catch (e: Exception) {
            // The original exception is kept as the cause beneath the parsed message.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }


}
