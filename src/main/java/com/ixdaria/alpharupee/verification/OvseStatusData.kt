/*
 * Serializable status record pairing a client id with a status and its description.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class OvseStatusData(
    val client_id: String,
    val status: String,
    val status_description: String
)
