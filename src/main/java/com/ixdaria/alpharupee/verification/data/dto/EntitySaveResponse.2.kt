package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only id is required; every other field defaults to null, so responses missing those keys still
 * decode.
 */
@Serializable
data class EntitySaveResponse(
    val id: String,
    val entityType: String? = null,
    val entityTypeValue: String? = null,
    val baseEntityCode: String? = null,
    val stage: String? = null,
    val status: String? = null,
    val widgetMetadata: Map<String, WidgetMeta>? = null,
    val data: JsonObject? = null,
    val isSubmitted: Boolean? = null,
    val submittedOn: String? = null,
    val createdDate: String? = null,
    val workFlowDetails: WorkflowDetails? = null,
)
