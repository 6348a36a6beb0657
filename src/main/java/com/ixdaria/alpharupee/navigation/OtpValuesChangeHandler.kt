/*
 * Callable object that forwards the full list of OTP entries to the OTP verification view model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel

class OtpValuesChangeHandler(private val viewModel: OtpVerificationViewModel) : (List<String>) -> Unit {
    override fun invoke(values: List<String>) {
        viewModel.onOtpValuesChange(values)
    }
}
