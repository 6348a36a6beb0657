/*
 * Forwards logout and support calls to constructor lambdas, while the context members delegate to
 * the given ComponentContext.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultAccountInfoComponent(
    componentContext: ComponentContext,
    private val onLogoutLambda: () -> Unit,
    private val onSupportClickLambda: () -> Unit,
) : AccountInfoComponent, ComponentContext by componentContext {

    override fun onLogout() = onLogoutLambda()
    override fun onSupport() = onSupportClickLambda()
}
