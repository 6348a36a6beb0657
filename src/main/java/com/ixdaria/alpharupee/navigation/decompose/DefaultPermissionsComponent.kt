/*
 * Implements PermissionsComponent by forwarding each callback to a lambda passed to the
 * constructor, and delegates all ComponentContext members to the given context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultPermissionsComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onSupportClickLambda: () -> Unit
) : PermissionsComponent, ComponentContext by componentContext {

    override fun onFinished() {
        onFinishedLambda()
    }

    override fun onSupport() {
        onSupportClickLambda()
    }
}
