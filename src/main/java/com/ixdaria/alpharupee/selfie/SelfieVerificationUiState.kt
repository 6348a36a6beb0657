/*
 * Holds the selfie verification screen's flags and capture results; the defaults mean nothing
 * captured, uploaded or submitted, and no retakes.
 */
package com.ixdaria.alpharupee.selfie

import com.ixdaria.alpharupee.network.UploadedFile

/**
 * As a data class, equality compares capturedImage by array reference, so a new array with equal
 * bytes still differs.
 */
data class SelfieVerificationUiState(
    val isCaptured: Boolean = false,
    val isCapturing: Boolean = false,
    val isUploading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isPrefilled: Boolean = false,
    val selfieId: String? = null,
    val captureTime: Long? = null,
    val showSuccessScreen: Boolean = false,
    val error: String? = null,
    val isLive: Boolean = false,
    val capturedImage: ByteArray? = null,
    val uploadedFile: UploadedFile? = null,
    val retakeCount: Int = 0,
)
