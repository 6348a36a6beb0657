/*
 * Serializable reply wrapper whose data field is required, unlike the document-list reply, so
 * input lacking it cannot be decoded.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerResponse(
    val data: DigiLockerData,
    val status_code: Int,
    val message: String,
    val success: Boolean
)
