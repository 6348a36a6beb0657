/*
 * Serializable request body of user name, password (empty by default), OTP and first name.
 */
package com.ixdaria.alpharupee.otpverification

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequest(
    val userName: String,
    val password: String = "",
    val otp: String,
    val firstName: String
)
