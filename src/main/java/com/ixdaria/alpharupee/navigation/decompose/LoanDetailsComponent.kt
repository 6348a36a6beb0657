/*
 * Contract exposing a read-only accountId string, where onSuccess passes amount and txnId strings
 * to the implementation.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface LoanDetailsComponent {
    val accountId: String
    fun onSuccess(amount: String, txnId: String)
    fun onBack()
    fun onSupport()
}
