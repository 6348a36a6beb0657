/*
 * A serializable record of a vendor verification result, keeping the unparsed JSON response
 * alongside display-ready text fields.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so decoding succeeds even when the JSON leaves keys out, and
 * rawResponse accepts JSON of any shape.
 */
@Serializable
data class AadhaarVendorData(
    val source: String? = null,
    val transactionId: String? = null,
    val clientId: String? = null,
    val successStatus: Boolean? = null,
    val rawResponse: JsonElement? = null,
    val fetchedAt: String? = null,
    val userEdited: Boolean = false,

    // Display-ready fields
    val maskedAadhaarNumber: String? = null,
    val displayFullName: String? = null,
    val displayGender: String? = null,
    val displayDob: String? = null,
    val displayAddress: String? = null,
    val verifiedAt: String? = null,
    val verificationStatus: String? = null,
    val savedOn: String? = null,
    val profileImageBase64: String? = null
)
