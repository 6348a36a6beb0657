/*
 * Serializable personal details in which all four fields are optional and decode as null when
 * missing.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigilockerMetadata(
    val name: String? = null,
    val gender: String? = null,
    val dob: String? = null,
    val mobile_number: String? = null
)
