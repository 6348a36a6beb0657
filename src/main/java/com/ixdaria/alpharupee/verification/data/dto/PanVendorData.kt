package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

/**
 * Contains OCR results, captured image metadata, and user corrections.
 */
@Serializable
data class PanVendorData(
    val ocrSource: String? = null,
    val rawNameAsOnCard: String? = null,
    val rawPanNumber: String? = null,
    val rawDob: String? = null,
    val rawGender: String? = null,
    val maskedAadhaar: String? = null,
    val capturedImageId: String? = null,
    val capturedAt: String? = null,
    val userEdited: Boolean = false,
)
