/*
 * Serializable request body that wraps a DigiLockerConfig under a config key.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
internal data class DigiLockerAuthRequest(
    val config: DigiLockerConfig
)
