/*
 * Serializable access token with its lifetime; property names serve as the JSON keys, and
 * token_type defaults to Bearer.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerTokenData(
    val access_token: String,
    val token_type: String = "Bearer",
    val expires_in: Int
)
