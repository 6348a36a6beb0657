/*
 * Holds a closed loan's account id and amount, both as strings.
 */
package com.ixdaria.alpharupee.dashboard

data class ClosedLoanCardData(
    val accountId: String,
    val amount: String
)
