/*
 * Screen component for the funds-sent step that delegates ComponentContext to the context it is
 * given and turns finish, back and support calls into the matching navigation lambdas.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.disbursement.FundsSentViewModel

class DefaultFundsSentComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : FundsSentComponent, ComponentContext by componentContext {

    /**
     * A new FundsSentViewModel is built for each component instance.
     */
    override val viewModel = FundsSentViewModel()

    override fun onFinished() = onFinishedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
