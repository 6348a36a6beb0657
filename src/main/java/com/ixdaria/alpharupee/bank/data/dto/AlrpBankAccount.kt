/*
 * Wraps a single BankAccount under a bankAccount key for kotlinx serialization.
 */
package com.ixdaria.alpharupee.bank.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AlrpBankAccount(
    val bankAccount: BankAccount
)
