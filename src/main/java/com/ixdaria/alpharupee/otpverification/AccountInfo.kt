/*
 * Holds account profile data decoded with kotlinx.serialization, where one value may arrive under
 * alternative keys, and getters pick the first non-null alternative.
 */
package com.ixdaria.alpharupee.otpverification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so missing keys still decode; if email is absent but email_id is
 * sent, displayEmail returns that value, and with neither it returns "Not provided".
 */
@Serializable
data class AccountInfo(
    val userName: String? = null,
    val fullName: String? = null,
    val name: String? = null,
    val email: String? = null,
    @SerialName("email_id")
    val emailId: String? = null,
    val mobileNumber: String? = null,
    val mobile_number: String? = null,
    val profileImageBase64: String? = null
) {
    /** Best available display name */
    val displayFullName: String get() = fullName ?: name ?: "User"

    /** Best available email */
    val displayEmail: String get() = email ?: emailId ?: "Not provided"

    /** Best available mobile */
    val displayMobile: String get() = mobileNumber ?: mobile_number ?: ""
}
