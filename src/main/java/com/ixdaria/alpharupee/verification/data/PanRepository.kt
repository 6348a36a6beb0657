/*
 * Posts a PAN submission as JSON to the entity-data save endpoint, using the shared client and
 * base URL from EntityDataApi and passing the widget id as a query parameter.
 */
package com.ixdaria.alpharupee.verification.data

import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PanRepository(
    private val api: EntityDataApi
) {

    suspend fun submitPan(
        widgetId: String,
        request: PanSubmitRequest
    ): Result<EntitySaveResponse> = runCatching {
        api.client
            .post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            .body<EntitySaveResponse>()
    }
}
