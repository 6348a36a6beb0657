/*
 * Serializable bank account record whose five EntityField properties serialize under their own
 * names, so the keys mix snake_case and camelCase.
 */
package com.ixdaria.alpharupee.bank.data.dto

import com.ixdaria.alpharupee.network.EntityField
import kotlinx.serialization.Serializable

@Serializable
data class BankAccount(
    val account_number: EntityField,
    val ifsc_code: EntityField,
    val isVerified: EntityField,
    val verifiedOn: EntityField,
    val verificationMode: EntityField,
)
