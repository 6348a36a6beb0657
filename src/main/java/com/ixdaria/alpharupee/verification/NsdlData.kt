/*
 * Holds name, gender, birth date and link status fields, all defaulting to empty or false.
 */
package com.ixdaria.alpharupee.verification

data class NsdlData(
    val name: String = "",
    val gender: String = "",
    val dateOfBirth: String = "",
    val panLinked: String = "",
    val isVerified: Boolean = false,
    val maskedAadhaar: String? = null
)
