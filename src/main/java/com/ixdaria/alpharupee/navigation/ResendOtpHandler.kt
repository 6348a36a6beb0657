/*
 * No-argument callable that asks the OTP verification view model to resend the OTP.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel

class ResendOtpHandler(private val viewModel: OtpVerificationViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resendOtp()
    }
}
