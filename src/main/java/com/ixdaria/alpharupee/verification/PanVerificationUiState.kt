/*
 * Immutable screen state for PAN verification: the input, its validity, loading flags, status,
 * step progress, NSDL data and an error.
 */
package com.ixdaria.alpharupee.verification

/**
 * A fresh screen starts at step 2 of 7.
 */
data class PanVerificationUiState(
    val panNumber: String = "",
    val isPanValid: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmittingPanData: Boolean = false,
    val verificationStatus: VerificationStatus = VerificationStatus.NOT_STARTED,
    val currentStep: Int = 2,
    val totalSteps: Int = 7,
    val nsdlData: NsdlData? = null,
    val errorMessage: String? = null
)
