/*
 * Bundles a PAN card's holder details, number, mobile, date of birth and front image into one
 * serializable value.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

/**
 * Age and PanFrontImageValue must also be serializable for the generated serializer to compile.
 */
@Serializable
data class PanSubmitData(
    val nameAsOnCard: String,
    val panNumber: String,
    val mobileNumber: String,
    val dob: String,
    val gender: String,
    val age: Age,
    val panFrontImage: PanFrontImageValue,
)
