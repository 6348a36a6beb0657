/*
 * Wraps LoanDetails under a loanDetails key when serialized.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AlrpLoanDetails(
    val loanDetails: LoanDetails
)
