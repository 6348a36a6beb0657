/*
 * Holds a decoded vendor reply; every field has a default, so absent JSON keys don't fail
 * decoding.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Snake_case names such as status_code match the JSON keys directly.
 */
@Serializable
data class DigiBoostVendorResponse(
    val data: DigiBoostInitializeData? = null,
    val status_code: Int? = null,
    val message_code: String? = null,
    val message: String? = null,
    val success: Boolean = false
)
