/*
 * Screen component for the loan offer that owns its own LoanOfferViewModel and maps accept, back
 * and support to caller-supplied lambdas, with ComponentContext delegated to the given context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.loan.LoanOfferViewModel

class DefaultLoanOfferComponent(
    componentContext: ComponentContext,
    private val onAcceptedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : LoanOfferComponent, ComponentContext by componentContext {

    override val viewModel = LoanOfferViewModel()

    override fun onAccept() = onAcceptedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
