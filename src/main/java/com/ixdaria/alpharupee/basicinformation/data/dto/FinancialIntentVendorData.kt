/*
 * A kotlinx-serializable record of loan purpose, income mode, employment type and monthly income,
 * each text value paired with an option id.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key, and an absent
 * userEdited becomes false.
 */
@Serializable
data class FinancialIntentVendorData(
    val loanPurpose: String? = null,
    val loanPurposeOptionId: String? = null,
    val incomeMode: String? = null,
    val incomeModeOptionId: String? = null,
    val employmentType: String? = null,
    val employmentTypeOptionId: String? = null,
    val monthlyIncome: String? = null,
    val userEdited: Boolean = false,
    val savedOn: String? = null
)
