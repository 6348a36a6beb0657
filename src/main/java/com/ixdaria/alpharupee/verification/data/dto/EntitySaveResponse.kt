/*
 * Models a saved entity record as a serializable class whose payload stays an open JsonObject.
 * toDecision reduces the entity's status, stage and credeau decision to one ApplicationDecision.
 * It tests the ACTIVE rules first, then APPROVED, then REJECTED, and otherwise returns PENDING.
 * credeauData decodes the "credeau" sub-object into CredeauData, and toDecision calls it before
 * reading the raw decision string. Both functions take the caller's Json instance for decoding.
 */
package com.ixdaria.alpharupee.verification.data.dto

import com.ixdaria.alpharupee.credeau.CredeauData
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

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

/**
 * Classify an [EntitySaveResponse] into a four-state [ApplicationDecision], using the
 * top-level status/stage pair and the decision carried in `data.credeau`.
 */
fun EntitySaveResponse.toDecision(json: Json): ApplicationDecision {
    val credeau = credeauData(json)
    /**
     * Uppercasing makes each match case-insensitive, and a null status or stage matches no
     * positive test below.
     */
    val topStatus = status?.uppercase()
    val topStage = stage?.uppercase()
    // Fall back to the raw JSON decision when the typed parse is missing or has none.
    val rawCredeau = data?.get("credeau") as? JsonObject
    val rawDecision = credeau?.decision
        ?: rawCredeau?.get("decision")?.jsonPrimitive?.contentOrNull
    /**
     * Only a null typed decision falls through to the raw string, for example when CredeauData
     * fails to decode.
     */
    val decision = rawDecision?.uppercase()

    /**
     * Branch order sets priority: stage DISBURSED with decision REJECT gives ACTIVE, and stage
     * APPROVED with decision REJECT gives APPROVED.
     */
    return when {
        // Onboarded or disbursal-stage rows are already active.
        topStage == "ONBOARDING" || topStage == "DISBURSEMENT PROCESSING" ||
            topStage == "DISBURSEMENT_PROCESSING" || topStage == "DISBURSED" ||
            topStatus == "CUSTOMER_ONBOARDED" || topStatus == "LOAN_ACCOUNT_ONBOARDED" ||
            topStatus == "DISBURSED" -> ApplicationDecision.ACTIVE

        // The key's presence alone counts, whatever value it holds.
        data?.containsKey("disbursementDetails") == true -> ApplicationDecision.ACTIVE

        // Status ACTIVE at stage APPLICATION skips this branch and ends as PENDING without being
        // logged.
        topStatus == "ACTIVE" && topStage != "APPLICATION" -> ApplicationDecision.ACTIVE

        // && binds tighter than ||, so BRE_APPROVED counts only at stage PROCESSING, while the
        // other terms stand alone.
        topStage == "PROCESSING" && topStatus == "BRE_APPROVED" ||
            topStage == "APPROVED" || topStatus == "APPROVED" ||
            topStatus == "OFFER_GENERATED" || decision == "APPROVE" -> ApplicationDecision.APPROVED

        topStage == "REJECT" || topStage == "REJECTED" ||
            topStatus == "BRE_REJECTED" || topStatus == "REJECTED" ||
            decision == "REJECT" -> ApplicationDecision.REJECTED

        else -> {
            // Report statuses that are not one of the known in-progress values.
            if (status != null && topStage != "APPLICATION" &&
                topStatus != "ACTIVE" && topStatus != "PENDING" &&
                topStatus != "IN_REVIEW" && topStatus != "SUBMITTED"
            ) {
                // The message goes to standard output, and the result is still PENDING.
                println("UNMAPPED_APPLICATION_STATUS: id=$id status=$status stage=$stage")
            }
            ApplicationDecision.PENDING
        }
    }
}

fun EntitySaveResponse.credeauData(json: Json): CredeauData? {
    // A missing data object, a missing key or a non-object value all give null.
    val raw = data?.get("credeau") as? JsonObject ?: return null
    // Any decoding failure becomes null, so callers cannot tell a malformed credeau object from an
    // absent one.
    return runCatching {
        json.decodeFromJsonElement(CredeauData.serializer(), raw)
    }.getOrNull()
}
