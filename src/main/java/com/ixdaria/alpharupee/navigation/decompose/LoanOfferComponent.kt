/*
 * Contract exposing a LoanOfferViewModel with accept, back and support callbacks, none of which
 * take arguments.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.loan.LoanOfferViewModel

interface LoanOfferComponent {
    val viewModel: LoanOfferViewModel
    fun onAccept()
    fun onBack()
    fun onSupport()
}
