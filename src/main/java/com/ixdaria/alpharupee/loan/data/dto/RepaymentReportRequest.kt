/*
 * Carries one loan repayment report as a serializable value, identified by loan account number and
 * transaction id.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding input that omits entityDataId, bankTxnId or sequenceNum falls back to the defaults
 * below.
 */
@Serializable
data class RepaymentReportRequest(
    val entityDataId: String = "",
    val loanAccountNumber: String,
    val amount: Double,
    val txnId: String,
    val bankTxnId: String = "",
    val txnDate: String,
    val sequenceNum: String = "1"
)
