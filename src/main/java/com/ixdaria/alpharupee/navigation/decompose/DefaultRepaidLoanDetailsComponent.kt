/*
 * Implements RepaidLoanDetailsComponent by exposing the given accountId unchanged and forwarding
 * onBack and onSupport to lambdas passed to the constructor; ComponentContext members delegate to
 * the supplied context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultRepaidLoanDetailsComponent(
    componentContext: ComponentContext,
    override val accountId: String,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : RepaidLoanDetailsComponent, ComponentContext by componentContext {
    
    override fun onBack() {
        onBackLambda()
    }
    
    override fun onSupport() {
        onSupportLambda()
    }
}
