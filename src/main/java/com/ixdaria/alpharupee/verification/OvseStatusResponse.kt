/*
 * Serializable status reply that wraps an OvseStatusData payload together with a status code, a
 * message and a success flag.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class OvseStatusResponse(
    val data: OvseStatusData,
    val status_code: Int,
    val message: String,
    val success: Boolean
)
