/*
 * Holds three optional strings, each defaulting to null so that missing keys still decode.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoanTransactionItem(
    val transactionName: String? = null,
    val amount1: String? = null,
    val description: String? = null
)
