/*
 * Immutable display data for a verification success screen, defaulting to step 1 of 4.
 */
package com.ixdaria.alpharupee.verification

data class VerificationSuccessUiState(
    val fullName: String = "",
    val fullAddress: String = "",
    val profileImage: String? = null,
    val documentType: String = "Aadhaar Card",
    val verificationStatus: String = "Verified via DigiLocker",
    val currentStep: Int = 1,
    val totalSteps: Int = 4
)
