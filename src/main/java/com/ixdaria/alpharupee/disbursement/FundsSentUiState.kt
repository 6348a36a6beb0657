/*
 * Holds the funds-sent screen's amount, account and loading flag, with defaults.
 */
package com.ixdaria.alpharupee.disbursement

data class FundsSentUiState(
    val amount: String = "0",
    val accountNumber: String = "",
    val isLoading: Boolean = false
)
