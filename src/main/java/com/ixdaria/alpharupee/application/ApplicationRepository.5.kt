package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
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
    companion object {
        const val WIDGET_ID = "6a0adb5f695b5fca78263176"
    }

    // Posts the PAN stage, requires the server to mark it completed, then caches the saved entity.
    suspend fun submitPan(req: PanSubmitRequest): Result<EntitySaveResponse> =
        try {
            val widgetKey = AppStage.PAN.widgetKey
            // Cached entities are keyed by mobile number; with no session the call fails before
            // any request.
            val id = session.mobile() ?: error("No active session")
            val existingEntityId = store.get(id)?.id
            val response = api.client.post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", WIDGET_ID)
                // Sent only when a non-blank id is cached; otherwise the request carries no
                // entityDataId.
                if (!existingEntityId.isNullOrBlank()) parameter("entityDataId", existingEntityId)
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()
            val panStatus = response.widgetMetadata?.get(widgetKey)?.widgetStatus
            // A missing entry or status also fails, so an incomplete stage is never cached.
            if (panStatus != "COMPLETED") {
                error("Stage $widgetKey did not complete on server")
            }
            store.save(id, response)
            Result.success(response)
        } catch (e: Exception) {
            // Thrown errors, including both error() calls above, return as a failed Result.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
}
