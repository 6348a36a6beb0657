/*
 * Serializable record of one person's identity details; nullable fields default to null, so input
 * missing those keys still decodes.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Property names double as the serialized keys, so renaming one changes the field name expected in
 * input.
 */
@Serializable
data class AadhaarXmlData(
    val full_name: String,
    val care_of: String? = null,
    val dob: String,
    val yob: String,
    val zip: String,
    val profile_image: String? = null,
    val gender: String,
    val masked_aadhaar: String,
    val full_address: String,
    val father_name: String? = null,
    val address: Address? = null
)
