package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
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

    /** Submits the Aadhaar stage through `api/entity-data/save/v2`. */
    suspend fun submitAadhaar(req: AadhaarSubmitRequest): Result<EntitySaveResponse> =
        saveStage(
            "6a0c5ada2fe38239f1424391",
            AppStage.AADHAAR.widgetKey,
            req
        )

    private suspend inline fun <reified T : Any> saveStage(
        widgetId: String,
        expectedKey: String,
        body: T
    ): Result<EntitySaveResponse> = try {
        val mobile = session.mobile() ?: error("No active session")
        // Reuse the id of the entity stored for this mobile, if there is one.
        val existing: EntitySaveResponse? = store.get(mobile)
        // A blank stored id counts as no id, so the request leaves out entityDataId.
        val entityDataId = existing?.id?.takeIf { it.isNotBlank() }

        val response = api.client
            .post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                if (entityDataId != null) {
                    parameter("entityDataId", entityDataId)
                }
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            .body<EntitySaveResponse>()

        // Missing metadata or a missing entry for expectedKey gives null, which fails the check
        // below like any other status.
        val serverStatus = response.widgetMetadata?.get(expectedKey)?.widgetStatus
        check(serverStatus == "COMPLETED") {
            "Stage $expectedKey did not complete on server"
        }
        // The stored entity is replaced only after the server reports COMPLETED, so a rejected
        // stage keeps the previous record.
        store.save(mobile, response)
        Result.success(response)
    } catch (e: Exception) {
        // Every failure, including a missing session, becomes a failed Result with the original
        // exception kept as cause.
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    companion object
}
