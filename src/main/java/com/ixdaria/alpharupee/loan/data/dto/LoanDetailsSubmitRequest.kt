/*
 * Wraps a single AlrpLoanDetails value in one kotlinx-serializable object.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoanDetailsSubmitRequest(
    val alrpLoanDetails: AlrpLoanDetails
)
