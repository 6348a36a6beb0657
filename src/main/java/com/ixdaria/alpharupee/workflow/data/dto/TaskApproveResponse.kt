/*
 * Serializable approval reply; every field is optional and defaults to null when absent.
 */
package com.ixdaria.alpharupee.workflow.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TaskApproveResponse(
    val errorId: String? = null,
    val message: String? = null,
    val taskId: String? = null,
    val taskName: String? = null,
)
