/*
 * Serializable record of income mode, employment type and monthly income, each a TypedField.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

/**
 * vendorData has a null default, so decoding accepts input that omits it.
 */
@Serializable
data class FinancialIntent(
    val income_mode: TypedField,
    val employment_type: TypedField,
    val monthly_income: TypedField,
    val vendorData: FinancialIntentVendorData? = null
)
