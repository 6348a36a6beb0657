/*
 * Forwards the verified screen's finish, back and support actions to parent-supplied lambdas,
 * holding no state, so the parent decides where each leads.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultBankAccountVerifiedComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit,
) : BankAccountVerifiedComponent, ComponentContext by componentContext {
    override fun onFinished() = onFinishedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
