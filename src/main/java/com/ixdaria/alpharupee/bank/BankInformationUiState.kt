/*
 * Holds the bank-account form fields together with the agreement, loading, error, save and
 * navigation flags as one immutable value. Every field has a default, so a blank state needs no
 * arguments.
 */
package com.ixdaria.alpharupee.bank

/**
 * The text fields, including the confirmation copy of the account number, default to empty
 * strings, while loanAmount and errorMessage default to null.
 */
data class BankInformationUiState(
    val accountHolderName: String = "",
    val accountNumber: String = "",
    val confirmAccountNumber: String = "",
    val ifscCode: String = "",
    val bankName: String = "",
    val branchName: String = "",
    val accountType: String = "",

    val loanAmount: String? = null,
    val isAgreed: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val navigateToVerified: Boolean = false,
    val navigateToFailed: Boolean = false,
    val failureReason: String = "We couldn't verify this bank account",
    val isSaved: Boolean = false
)
