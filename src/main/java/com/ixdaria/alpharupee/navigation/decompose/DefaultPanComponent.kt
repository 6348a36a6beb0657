/*
 * Screen component for PAN verification that builds a fresh PanVerificationViewModel per instance
 * and forwards finish, back and support calls to its creator's lambdas, delegating
 * ComponentContext to the given context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.verification.PanVerificationViewModel

class DefaultPanComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : PanComponent, ComponentContext by componentContext {

    override val viewModel = PanVerificationViewModel()

    override fun onFinished() = onFinishedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
