package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

/**
 * Request body for submitting PAN verification details.
 */
@Serializable
data class PanSubmitRequest(
    val data: PanSubmitData,
    val mnualyEnteredFields: List<String>,
    val isVerified: Boolean,
    val kycSource: String,
    val kycType: String,
    val savedOn: String,
    val verifiedBy: String,
    val category: String,
    val verifiedOn: String? = null,
    val vendorData: PanVendorData? = null,
    val mobileNumber: String? = null
)
