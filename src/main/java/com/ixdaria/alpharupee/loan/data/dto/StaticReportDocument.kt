/*
 * Serializable record naming one document and the entity, by id and type, that it belongs to.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class StaticReportDocument(
    val documentChecklistId: Int,
    val documentName: String,
    val entityId: String,
    val entityType: String,
    val name: String
)
