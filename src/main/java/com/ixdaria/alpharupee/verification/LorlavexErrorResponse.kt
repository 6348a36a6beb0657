/*
 * Serializable Lorlavex error body; message_code may be absent and then becomes null.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class LorlavexErrorResponse(
    val status_code: Int,
    val success: Boolean,
    val message: String,
    val message_code: String? = null
)
