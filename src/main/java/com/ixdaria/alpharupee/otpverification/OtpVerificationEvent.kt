/*
 * Defines a closed set of OTP verification events as stateless singletons, so a `when` over them
 * needs no else branch.
 */
package com.ixdaria.alpharupee.otpverification

sealed class OtpVerificationEvent
{
    object VerificationSuccess : OtpVerificationEvent()
    object VerificationFailed  : OtpVerificationEvent()
    object ResendOtp           : OtpVerificationEvent()
    object OtpChanged          : OtpVerificationEvent()
    object VerifyOtp           : OtpVerificationEvent()

}
