/*
 * Serializable request body holding id_number; masked_aadhaar_variant defaults to "v1" unless a
 * caller sets it.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class PanValidateRequest(
    val id_number: String,
    val masked_aadhaar_variant: String = "v1"
)
