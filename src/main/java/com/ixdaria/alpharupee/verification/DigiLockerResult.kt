/*
 * Carries an auth code, state and timestamp; the user and session ids may be null.
 */
package com.ixdaria.alpharupee.verification

data class DigiLockerResult(
    val authCode: String,
    val state: String,
    val timestamp: Long,
    val userId: String? = null,
    val sessionId: String? = null
)
