/*
 * Serializable request body that nests a single AlrpBankAccount under the key alrpBankAccount.
 */
package com.ixdaria.alpharupee.bank.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class BankAccountSubmitRequest(
    val alrpBankAccount: AlrpBankAccount,
)
