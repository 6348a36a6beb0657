/*
 * Serializable Lorlavex reply; data holds AadhaarData and, like message_code, is null when
 * missing.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class LorlavexResponse(
    val data: AadhaarData? = null,
    val status_code: Int,
    val success: Boolean,
    val message: String,
    val message_code: String? = null
)
