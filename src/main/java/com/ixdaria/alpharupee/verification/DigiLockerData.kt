/*
 * Carries a client id, redirect URL and expiry text as serializable data.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * With no renaming annotations, each property name is its serialized key.
 */
@Serializable
data class DigiLockerData(
    val client_id: String,
    val redirect_url: String,
    val expires_at: String
)
