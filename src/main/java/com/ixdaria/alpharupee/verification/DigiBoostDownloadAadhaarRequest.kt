/*
 * Serializable request body holding a single client_id, encoded under that exact property name.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
internal data class DigiBoostDownloadAadhaarRequest(
    val client_id: String,
)
