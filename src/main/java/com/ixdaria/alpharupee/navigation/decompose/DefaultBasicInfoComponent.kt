/*
 * Passes the basic-info screen's finish, back and support events to parent-supplied lambdas,
 * keeping no state, so navigation stays with whoever builds it.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultBasicInfoComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit,
) : BasicInfoComponent, ComponentContext by componentContext {
    override fun onFinished() = onFinishedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
