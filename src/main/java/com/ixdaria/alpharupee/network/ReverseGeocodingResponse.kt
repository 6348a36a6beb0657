package com.ixdaria.alpharupee.network

import kotlinx.serialization.Serializable

/**
 * pincode is null when the position has no postal code.
 */
@Serializable
data class ReverseGeocodingResponse(
    val pincode: String? = null
)
