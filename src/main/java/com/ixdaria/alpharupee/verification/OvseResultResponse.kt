/*
 * Serializable response wrapping result data with a status code, message and success flag.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class OvseResultResponse(
    val data: OvseResultData,
    val status_code: Int,
    val message: String,
    val success: Boolean
)
