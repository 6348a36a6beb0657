/*
 * Implements SupportComponent by running the supplied lambda on onBack and delegating
 * ComponentContext members to the given context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultSupportComponent(
    componentContext: ComponentContext,
    private val onBackLambda: () -> Unit
) : SupportComponent, ComponentContext by componentContext {

    override fun onBack() {
        onBackLambda()
    }
}
