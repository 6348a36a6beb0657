/*
 * Contract exposing a read-only accountId plus back and support callbacks, implemented by
 * DefaultRepaidLoanDetailsComponent.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface RepaidLoanDetailsComponent {
    val accountId: String
    fun onBack()
    fun onSupport()
}
