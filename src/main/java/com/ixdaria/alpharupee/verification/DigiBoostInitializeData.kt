/*
 * Serializable record of four nullable fields, each defaulting to null so input missing any key
 * still decodes.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiBoostInitializeData(
    val client_id: String? = null,
    val token: String? = null,
    val url: String? = null,
    val expiry_seconds: Double? = null,
)
