/*
 * Fields for an active loan card, with the amounts held as strings.
 */
package com.ixdaria.alpharupee.dashboard

data class ActiveLoanCardData(
    val accountId: String,
    val amount: String,
    val repayIn: String,
    val paid: String,
    val total: String,
    val progress: Float
)
