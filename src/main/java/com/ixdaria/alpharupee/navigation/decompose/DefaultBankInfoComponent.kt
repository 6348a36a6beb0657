/*
 * Forwards the bank-info screen's outcomes to parent-supplied lambdas. Successful and failed
 * verification go to separate callbacks, alongside back and support, so the parent picks the next
 * screen for each result.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultBankInfoComponent(
    componentContext: ComponentContext,
    private val onVerifiedLambda: () -> Unit,
    private val onVerificationFailedLambda: () -> Unit,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit,
) : BankInfoComponent, ComponentContext by componentContext {
    override fun onVerified() = onVerifiedLambda()
    override fun onVerificationFailed() = onVerificationFailedLambda()
    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
