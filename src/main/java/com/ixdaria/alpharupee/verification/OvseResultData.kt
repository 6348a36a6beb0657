/*
 * Carries one verification result decoded by kotlinx.serialization; only client_id and status are
 * required, and each other field has a default.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Snake_case property names serve as the serialized keys; an absent key takes its default, so
 * missing flags read false, while an absent client_id or status fails decoding.
 */
@Serializable
data class OvseResultData(
    val client_id: String,
    val status: String,
    val full_name: String? = null,
    val local_name: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val profile_image: String? = null,
    val has_image: Boolean = false,
    val address: OvseAddress? = null,
    val full_address: String? = null,
    val pincode: String? = null,
    val care_of: String? = null,
    val mobile: String? = null,
    val masked_mobile: String? = null,
    val email_address: String? = null,
    val masked_email: String? = null,
    val age_above_18: Boolean = false,
    val age_above_50: Boolean = false,
    val age_above_60: Boolean = false,
    val age_above_75: Boolean = false,
    val is_nri: Boolean = false,
    val enrolment_number: String? = null,
)
