/*
 * Serializable response envelope: success, message and status_code are required when decoding,
 * while the token data may be absent and becomes null.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerTokenResponse(
    val success: Boolean,
    val data: DigiLockerTokenData? = null,
    val message: String,
    val status_code: Int
)
