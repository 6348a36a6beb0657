/*
 * Forwards decision, back and support calls to constructor lambdas, and the decision string passes
 * unchanged to its lambda.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

/**
 * Context members delegate to componentContext, so this component uses that context's lifecycle.
 */
class DefaultApplicationSubmittedComponent(
    componentContext: ComponentContext,
    private val onDecisionLambda: (String) -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : ApplicationSubmittedComponent, ComponentContext by componentContext {

    override fun onDecision(decision: String) = onDecisionLambda(decision)

    override fun onBack() = onBackLambda()

    override fun onSupport() = onSupportLambda()
}
