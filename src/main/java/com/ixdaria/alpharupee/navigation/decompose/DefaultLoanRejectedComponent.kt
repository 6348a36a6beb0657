/*
 * Screen component for a rejected loan that offers only back and support, each forwarded to the
 * matching lambda passed in at construction.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultLoanRejectedComponent(
    componentContext: ComponentContext,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : LoanRejectedComponent, ComponentContext by componentContext {

    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
}
