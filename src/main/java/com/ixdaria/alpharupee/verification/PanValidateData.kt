/*
 * Holds PAN validation result fields for kotlinx.serialization, with property names used as the
 * snake_case keys unchanged.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload that omits any key still decodes.
 */
@Serializable
data class PanValidateData(
    val full_name: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val pan_number: String? = null,
    val full_name_split: List<String>? = null,
    val masked_aadhaar: String? = null,
    val status: String? = null,
    val category: String? = null,
    val aadhaar_linked: Boolean? = null
)
