/*
 * Holds one person's Aadhaar record (identity, address, card images and the coordinates where each
 * side was captured) as an immutable data class that kotlinx.serialization converts to and from
 * formats such as JSON.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if a property without a default is absent, while defaulted ones fall back to an
 * empty string or null. Keys match the property names except countryCode, which is read and
 * written as CountryCode.
 */
@Serializable
data class AadhaarData(
    // Personal Details
    val aadharNumber: String,
    val firstName: String,
    val middleName: String = "",
    val lastName: String,
    val gender: String,
    val dateOfBirth: String,
    val age: Age,
    val fathersName: String? = null,
    val phoneNumber: String,

    // Address Information
    val address1: String,
    val address2: String,
    val country: String,
    @SerialName("CountryCode")
    val countryCode: String,
    val state: String,
    val stateCode: String,
    val city: String,
    val cityCode: String,
    val taluk: String = "",
    val pincode: String,
    val district: String,
    val districtCode: String,
    val landmark: String = "",

    // Images
    val aadharFrontImage: AadhaarImageValue? = null,
    val aadharBackImage: AadhaarImageValue? = null,

    // Coordinates
    val aadharFrontLatitude: Double? = null,
    val aadharFrontLongitude: Double? = null,
    val aadharBackLatitude: Double? = null,
    val aadharBackLongitude: Double? = null,
)
