/*
 * Serializable response whose fields are all nullable and default to null, so absent JSON keys
 * still decode.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class PanValidateResponse(
    val success: Boolean? = null,
    val data: PanValidateData? = null,
    val message: String? = null,
    val status_code: Int? = null
)
