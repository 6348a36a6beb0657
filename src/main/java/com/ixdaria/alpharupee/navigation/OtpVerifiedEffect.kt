/*
 * On a successful OTP state, fetches account info, tells the Otp auth child it is verified, then
 * resets the verification status; otherwise it does nothing.
 */
package com.ixdaria.alpharupee.navigation

import androidx.compose.runtime.State
import com.ixdaria.alpharupee.navigation.decompose.AuthComponent
import com.ixdaria.alpharupee.otpverification.OtpVerificationUiState
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel

fun onOtpVerified(
    otpVerificationViewModel: OtpVerificationViewModel,
    authInstance: AuthComponent.Child,
    otpVerificationUiState: State<OtpVerificationUiState>
) {
    if (otpVerificationUiState.value.verificationSuccess) {
        otpVerificationViewModel.fetchAccountInfo()
        // Throws ClassCastException unless the auth child is Otp whenever verification has
        // succeeded.
        val child = authInstance as AuthComponent.Child.Otp
        child.component.onVerified()
        otpVerificationViewModel.resetVerificationStatus()
    }
}
