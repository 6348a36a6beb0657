/*
 * Serializable record where every field has a default, so an empty object decodes to userEdited
 * false and all other fields null.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PersonalIdentityVendorData(
    val politicallyExposed: String? = null,
    val currentAddress: String? = null,
    val pinCode: String? = null,
    val userEdited: Boolean = false,
    val savedOn: String? = null
)
