package com.ixdaria.alpharupee.otpverification

import kotlinx.serialization.Serializable

/** Request body for sign in with OTP */
@Serializable
data class OtpSignInRequest(
    val userName: String
)
