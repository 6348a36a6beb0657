/*
 * Implements SelfieComponent by forwarding each of its three callbacks to the matching lambda
 * passed to the constructor, with every ComponentContext member delegated to the supplied context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultSelfieComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : SelfieComponent, ComponentContext by componentContext {

    override fun onFinished() {
        onFinishedLambda()
    }

    override fun onBack() {
        onBackLambda()
    }

    override fun onSupport() {
        onSupportLambda()
    }
}
