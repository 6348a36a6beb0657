/*
 * Serializable reply holding a success flag, message, status code and a document list that may be
 * absent, leaving data null.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerDocumentsResponse(
    val success: Boolean,
    val data: List<DigiLockerDocument>? = null,
    val message: String,
    val status_code: Int
)
