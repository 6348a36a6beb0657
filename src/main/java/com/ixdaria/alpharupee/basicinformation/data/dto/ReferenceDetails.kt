/*
 * Serializable holder of full_name, mobile_number and relationship fields, plus optional vendor
 * data.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

/**
 * Because vendorData defaults to null, input without that key still deserializes.
 */
@Serializable
data class ReferenceDetails(
    val full_name: TypedField,
    val mobile_number: TypedField,
    val relationship: TypedField,
    val vendorData: ReferenceDetailsVendorData? = null
)
