/*
 * Serializable record of one workflow task's identifiers, category and suspended flag.
 */
package com.ixdaria.alpharupee.workflow.data.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input that lacks any of these keys.
 */
@Serializable
data class WorkflowTaskResponse(
    val taskId: String? = null,
    val taskName: String? = null,
    val processInstanceId: String? = null,
    val category: String? = null,
    val suspended: Boolean? = null,
)
