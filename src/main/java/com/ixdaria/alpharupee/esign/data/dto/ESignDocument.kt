package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

/**
 * One document to sign; property names are the JSON keys.
 */
@Serializable
data class ESignDocument(
    val formId: Int,
    val esigndocumentId: String,
    val entityId: String,
    val entityType: String,
    val applicantName: String
)
