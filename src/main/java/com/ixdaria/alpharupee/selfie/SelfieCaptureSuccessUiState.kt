/*
 * Holds the selfie success screen's details, defaulting to step 4 of 7 with nothing captured yet.
 */
package com.ixdaria.alpharupee.selfie

data class SelfieCaptureSuccessUiState(
    val selfieId: String? = null,
    val captureTime: Long? = null,
    val currentStep: Int = 4,
    val totalSteps: Int = 7,
    val error: String? = null,
    val isLive: Boolean = false,
    val capturedImage: ByteArray? = null
)
