/*
 * Contract exposing a FundsSentViewModel alongside onBack, onFinished and onSupport, none of which
 * take arguments.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.disbursement.FundsSentViewModel

interface FundsSentComponent {
    val viewModel: FundsSentViewModel
    fun onBack()
    fun onFinished()
    fun onSupport()
}
