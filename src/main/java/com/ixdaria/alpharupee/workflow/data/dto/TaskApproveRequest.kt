/*
 * Serializable request body that names the task to approve by its identifier.
 */
package com.ixdaria.alpharupee.workflow.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TaskApproveRequest(
    val taskId: String,
)
