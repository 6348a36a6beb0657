/*
 * Holds an applicant's name parts and one set of bank account details, with every field nullable
 * and defaulting to null.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

/**
 * Because each property has a default, kotlinx.serialization treats it as optional, so a missing
 * key decodes to null.
 */
@Serializable
data class LoanApplicant(
    val firstName: String? = null,
    val middleName: String? = null,
    val lastName: String? = null,
    val bankName1: String? = null,
    val accountNumber1: String? = null,
    val accountHolderName1: String? = null,
    val ifscCode1: String? = null
)
