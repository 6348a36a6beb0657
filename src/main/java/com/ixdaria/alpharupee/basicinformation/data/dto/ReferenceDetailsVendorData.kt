/*
 * Serializable reference contact record; every field has a default, so JSON missing any key still
 * decodes, yielding null or false.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferenceDetailsVendorData(
    val fullName: String? = null,
    val mobileNumber: String? = null,
    val relationship: String? = null,
    val relationshipOptionId: String? = null,
    val userEdited: Boolean = false,
    val savedOn: String? = null
)
