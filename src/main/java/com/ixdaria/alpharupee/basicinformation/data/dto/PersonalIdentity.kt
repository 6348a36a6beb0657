/*
 * Serializable model holding two TypedField values plus optional vendor data, which defaults to
 * null so input without it still decodes.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PersonalIdentity(
    val politically_exposed: TypedField,
    val loanpurpose: TypedField,
    val vendorData: PersonalIdentityVendorData? = null
)
