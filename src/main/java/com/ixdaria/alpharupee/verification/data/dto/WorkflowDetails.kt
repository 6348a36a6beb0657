/*
 * Serializable set of workflow identifiers; every field defaults to null, so decoding accepts
 * input where any of them is absent.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowDetails(
    val workflowProcessInstanceId: String? = null,
    val workflowProcessDefinitionId: String? = null,
    val workflowCode: String? = null,
    val workflowVersion: String? = null
)
