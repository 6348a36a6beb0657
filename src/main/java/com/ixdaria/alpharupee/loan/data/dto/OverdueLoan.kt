package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

/**
 * An overdue loan account.
 *
 * `totalDemandDue` is a decimal string; a parsed value `> 0` marks the loan as overdue.
 */
@Serializable
data class OverdueLoan(
    val accountId: String? = null,
    val operationalStatus: String? = null,
    /** Days past due. */
    val daysPastDue: Int = 0,
    /** Amount due, as a decimal string. */
    val totalDemandDue: String? = null,
) {
    /**
     * Null or unparseable text reads as 0.0, so "1,250" counts as nothing due while "1250.50"
     * gives 1250.5.
     */
    val demandDueAmount: Double
        get() = totalDemandDue?.toDoubleOrNull() ?: 0.0

    /**
     * Days past due alone also mark the loan overdue, even with zero amount due.
     */
    val isOverdue: Boolean
        get() = demandDueAmount > 0.0 || daysPastDue > 0
}
