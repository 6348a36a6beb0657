/*
 * Immutable OTP screen state: mobile number, country, six entry slots, resend countdown, attempt
 * limits, block status, and the token and account set on success; getters derive the code from the
 * filled leading slots.
 */
package com.ixdaria.alpharupee.otpverification

import com.ixdaria.alpharupee.createaccount.Country
import com.ixdaria.alpharupee.createaccount.getDefaultCountries

data class OtpVerificationUiState(
    val mobileNumber: String = "",
    val selectedCountry: Country = getDefaultCountries().first { it.code == "IN" },
    val otpValues: List<String> = List(6) { "" },
    val isLoading: Boolean = false,
    val canResendOtp: Boolean = false,
    val resendTimer: Int = 45,
    val errorMessage: String? = null,
    val verificationSuccess: Boolean = false,
    val authToken: String? = null,
    val accountInfo: AccountInfo? = null,
    val isBlocked: Boolean = false,
    val blockRemainingSeconds: Long = 0L,
    val verifyAttemptsLeft: Int = 3,
    val resendAttemptsLeft: Int = 3
) {
    // Counts only the leading filled slots, so a gap stops the count: ["1","","3",...] gives 1.
    val filledLength: Int get() =
        otpValues.takeWhile { it.isNotEmpty() }.size
 
    val isOtpComplete: Boolean get() = filledLength == 6
 
    val otpCode: String get() =
        otpValues.take(filledLength).joinToString("")
 
    // Shows only the last six characters; a ten-digit number becomes XXXX followed by its last
    // six.
    val maskedMobileNumber: String get() = if (mobileNumber.length > 6) {
        val lastDigits = mobileNumber.takeLast(6)
        val maskedLength = maxOf(0, mobileNumber.length - 6)
        "X".repeat(maskedLength) + lastDigits
    } else {
        mobileNumber
    }
}
