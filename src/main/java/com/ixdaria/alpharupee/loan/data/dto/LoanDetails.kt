package com.ixdaria.alpharupee.loan.data.dto

import com.ixdaria.alpharupee.network.EntityField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The accepted offer. sanctioned_amount and processing_fees are the keys that the bank, funds-sent
 * and dashboard screens read back.
 */
@Serializable
data class LoanDetails(
    val proposedAmount: EntityField,
    @SerialName("sanctioned_amount")
    val sanctionedAmount: EntityField,
    val interest: EntityField,
    val tenure: EntityField,
    @SerialName("processing_fees")
    val processingFees: EntityField,
    val productId: EntityField,
    val annualIntroductoryInterestRate: EntityField
)
