/*
 * Holds one immutable snapshot of an Aadhaar verification screen: the entered number and OTP
 * digits, loading and error flags, step progress, resend timing, tokens and session values for the
 * client, DigiLocker and Digiboost flows, and the values shown on the success screen. Every field
 * is a val, so each change yields a new instance, usually through copy.
 */
package com.ixdaria.alpharupee.verification

/**
 * Defaults give a fresh screen six empty OTP slots, step 2 of 7, a resend timer of 30, NOT_STARTED
 * status and no tokens.
 */
data class AadhaarVerificationUiState(
    val aadhaarNumber: String = "",
    val otpSent: Boolean = false,
    val otpValues: List<String> = listOf("", "", "", "", "", ""),
    val isLoading: Boolean = false,
    val isAadhaarValid: Boolean = false,
    val verificationStatus: VerificationStatus = VerificationStatus.NOT_STARTED,
    val currentStep: Int = 2,
    val totalSteps: Int = 7,
    val errorMessage: String? = null,
    val canResendOtp: Boolean = false,
    val resendTimer: Int = 30,
    val clientId: String? = null,
    val bearerToken: String? = null,
    val downloadedAadhaarData: AadhaarData? = null,
    val useLorlavexApi: Boolean = false, // Toggle for LorlaVex API
    val digiLockerAuthUrl: String? = null,
    val digiLockerSessionId: String? = null,
    val isDigiLockerAuthInProgress: Boolean = false,
    val isDigiLockerSdkFlow: Boolean = false,
    val digiLockerAccessToken: String? = null,
    val isDigiboostFlow: Boolean = false,
    val digiboostToken: String? = null,
    val digiboostClientId: String? = null,
    val digiboostSuccessStatus: Boolean? = null,
    val showSuccessScreen: Boolean = false,
    
    // Display fields for success screen
    val displayFullName: String = "",
    val displayFullAddress: String = "",
    val profileImageBase64: String? = null,
    val displayVerificationStatus: String? = null,
    val maskedAadhaarNumber: String = "",
    val displayGender: String = "",
    val displayDob: String = "",
    val verifiedAt: String? = null,
    val isAadhaarPanMismatch: Boolean = false,
    val isConsentChecked: Boolean = false
)
