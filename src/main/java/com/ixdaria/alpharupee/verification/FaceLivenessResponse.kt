/*
 * Wraps liveness data with status fields; decoding requires success and status_code, while absent
 * nullable fields default to null.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class FaceLivenessResponse(
    val data: FaceLivenessData? = null,
    val message: String? = null,
    val success: Boolean,
    val status_code: Int,
    val message_code: String? = null
)
