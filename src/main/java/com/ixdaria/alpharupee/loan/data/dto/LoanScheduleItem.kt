/*
 * Holds one optional amount string, left null when its key is absent.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoanScheduleItem(
    val amount1: String? = null
)
