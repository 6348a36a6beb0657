/*
 * Serializable envelope that nests one OvseAuthData alongside a numeric status code, a message and
 * a success flag.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class OvseAuthResponse(
    val data: OvseAuthData,
    val status_code: Int,
    val message: String,
    val success: Boolean
)
