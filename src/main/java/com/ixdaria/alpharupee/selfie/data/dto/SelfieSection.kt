/*
 * Pairs the captured selfie, as a TypedField, with optional vendor data that defaults to null.
 */
package com.ixdaria.alpharupee.selfie.data.dto

import com.ixdaria.alpharupee.basicinformation.data.dto.TypedField
import kotlinx.serialization.Serializable

@Serializable
data class SelfieSection(
    val selfie: TypedField,
    val vendorData: SelfieVendorData? = null
)
