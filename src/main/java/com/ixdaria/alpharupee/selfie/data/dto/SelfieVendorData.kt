/*
 * Holds selfie capture and upload details as a serializable record; every field has a default
 * (null, or zero for retakeCount), so decoding tolerates absent keys.
 */
package com.ixdaria.alpharupee.selfie.data.dto

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer at compile time, with no reflection.
 */
@Serializable
data class SelfieVendorData(
    val uploadedFileId: String? = null,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val mimeType: String? = null,
    val capturedAt: String? = null,
    val livenessScore: Double? = null,
    val capturedLatitude: Double? = null,
    val capturedLongitude: Double? = null,
    val profileImageBase64: String? = null,
    val retakeCount: Int = 0,
    val savedOn: String? = null
)
