/*
 * Carries a verification callback's session, client and status values.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * A payload without an error key decodes with error as null.
 */
@Serializable
data class DigiLockerCallbackData(
    val session_id: String,
    val client_id: String,
    val status: String,
    val error: String? = null,
)
