/*
 * Screen component for the e-sign step: it takes lifecycle and state plumbing from the given
 * ComponentContext by delegation, owns its own ESignViewModel, and reports user actions upward
 * through constructor lambdas.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.esign.ESignViewModel

class DefaultESignComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : ESignComponent, ComponentContext by componentContext {

    init {
        // Logs each construction to standard output.
        println("COMP_LOG: DefaultESignComponent created")
    }

    override val viewModel = ESignViewModel()

    override fun onFinished() = onFinishedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
