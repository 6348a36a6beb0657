package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Unless the Json encodes defaults, vendor is omitted when left as LORLAVEX.
 */
@Serializable
data class DigiBoostInitializeRequest(
    val entityType: String,
    val entityValue: String,
    val vendor: String = "LORLAVEX"
)
