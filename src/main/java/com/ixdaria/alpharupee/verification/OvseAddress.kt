/*
 * Holds an address as optional text parts that kotlinx.serialization can encode and decode.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so decoding succeeds when keys are missing, and property names
 * serve as serialized keys as written.
 */
@Serializable
data class OvseAddress(
    val building: String? = null,
    val street: String? = null,
    val locality: String? = null,
    val landmark: String? = null,
    val vtc: String? = null,
    val sub_district: String? = null,
    val district: String? = null,
    val state: String? = null,
    val po_name: String? = null,
    val pincode: String? = null,
    val country: String? = null
)
