package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for submitting Aadhaar KYC details.
 *
 * Note that the mode is serialized under the key "KycMode".
 */
@Serializable
data class AadhaarSubmitRequest(
    val kycType: String = "PRIMARY",
    val kycSource: String = "AADHAAR",
    val isVerified: Boolean = false,
    val savedOn: String,
    val verifiedOn: String? = null,
    @SerialName("KycMode") val kycMode: String = "DIGILOCKER",
    val vendorData: AadhaarVendorData? = null,
    val data: AadhaarData,
    val category: String? = null,
    val verifiedBy: String? = null,
)
