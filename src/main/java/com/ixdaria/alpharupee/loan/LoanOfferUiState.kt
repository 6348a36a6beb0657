/*
 * Holds one immutable snapshot of a loan offer's amounts, interest, tenure, fees and repayment
 * date, with progress flags and an optional error message.
 */
package com.ixdaria.alpharupee.loan

/**
 * Every field has a default, so a no-argument constructor call gives a starting state, and data
 * class copy() makes updated ones.
 */
data class LoanOfferUiState(
    val proposedAmount: String = "0",
    val sanctionedAmount: String = "0",
    val minAmount: Double = LoanOfferConfig.SLIDER_MIN_AMOUNT,
    val maxAmount: Double = 0.0,
    val interest: Double = LoanOfferConfig.INTEREST,
    val interestUnit: String = "Day",
    val annualInterest: Double = LoanOfferConfig.ANNUAL_INTEREST,
    val tenure: Int = LoanOfferConfig.TENURE,
    val tenureUnit: String = "Day",
    val processingFees: String = "0",
    val productId: String = "ALRP-PERSONAL-LOAN",
    val repayDate: String = "",
    val isDownloadingKfs: Boolean = false,
    val isLoading: Boolean = false,
    val isSaved: Boolean = false,
    val error: String? = null
)
