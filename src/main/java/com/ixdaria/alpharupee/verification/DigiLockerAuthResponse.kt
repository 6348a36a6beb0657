/*
 * Serializable DigiLocker auth response whose property names match snake_case JSON keys directly.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Only data and auth_url may be absent from the payload, since they default to null.
 */
@Serializable
internal data class DigiLockerAuthResponse(
    val success: Boolean,
    val data: DigiLockerAuthData? = null,
    val message: String,
    val status_code: Int,
    val auth_url: String? = null
)
