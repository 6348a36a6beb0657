/*
 * Serializable holder for a session identifier, authorization URL and expiry string.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerAuthData(
    val session_id: String,
    val auth_url: String,
    val expires_at: String
)
