package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * The structured address of an Aadhaar record (AadhaarXmlData.address). Missing keys decode as
 * empty strings.
 */
@Serializable
data class Address(
    val country: String = "",
    val dist: String = "",
    val state: String = "",
    val po: String = "",
    val loc: String = "",
    val vtc: String = "",
    val subdist: String = "",
    val street: String = "",
    val house: String = "",
    val landmark: String = ""
)
