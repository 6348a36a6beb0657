/*
 * Callable object that forwards a single OTP entry and its index to the OTP verification view
 * model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel

class OtpValueChangeHandler(private val viewModel: OtpVerificationViewModel) : (String, Int) -> Unit {
    override fun invoke(value: String, index: Int) {
        viewModel.onOtpValueChange(value, index)
    }
}
