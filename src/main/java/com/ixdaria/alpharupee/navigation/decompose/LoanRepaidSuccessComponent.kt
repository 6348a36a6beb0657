/*
 * Contract exposing read-only amount and txnId strings and a single onDone callback.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface LoanRepaidSuccessComponent {
    val amount: String
    val txnId: String
    fun onDone()
}
