/*
 * Implements the Aadhaar form callbacks by forwarding each call to a lambda supplied at
 * construction.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

/**
 * ComponentContext members such as lifecycle are delegated to the given context.
 */
class DefaultAadhaarFormComponent(
    componentContext: ComponentContext,
    private val onSuccessLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : AadhaarFormComponent, ComponentContext by componentContext {

    override fun onSuccess() = onSuccessLambda()

    override fun onBack() = onBackLambda()

    override fun onSupport() = onSupportLambda()
}
