/*
 * Implements the Aadhaar success callbacks by forwarding each call straight to its constructor
 * lambda and holds no state of its own.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

/**
 * ComponentContext members are delegated to the passed context.
 */
class DefaultAadhaarSuccessComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : AadhaarSuccessComponent, ComponentContext by componentContext {

    override fun onFinished() = onFinishedLambda()

    override fun onBack() = onBackLambda()

    override fun onSupport() = onSupportLambda()
}
