/*
 * Serializable record whose qr_data and web_link default to null when absent; the other fields are
 * required when decoding.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class OvseAuthData(
    val client_id: String,
    val qr_data: String? = null,
    val intent_data: String,
    val channel: String,
    val status: String,
    val web_link: String? = null
)
