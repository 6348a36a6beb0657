/*
 * Serializable pin code record whose city, state and country descriptions default to null when
 * absent.
 */
package com.ixdaria.alpharupee.network

import kotlinx.serialization.Serializable

@Serializable
data class PincodeData(
    val pinCode: Int,
    val cityDesc: String? = null,
    val stateDesc: String? = null,
    val countryDesc: String? = null
)
