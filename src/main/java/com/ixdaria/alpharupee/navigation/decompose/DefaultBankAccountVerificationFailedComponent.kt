/*
 * Adapts the verification-failed screen's back and support actions to parent-supplied lambdas,
 * each method just invoking its matching lambda.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultBankAccountVerificationFailedComponent(
    componentContext: ComponentContext,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit,
) : BankAccountVerificationFailedComponent, ComponentContext by componentContext {
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
