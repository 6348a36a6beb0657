/*
 * Screen component that exposes a finished repayment's amount and txnId exactly as given and
 * reports completion through the done lambda.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultLoanRepaidSuccessComponent(
    componentContext: ComponentContext,
    override val amount: String,
    override val txnId: String,
    private val onDoneLambda: () -> Unit
) : LoanRepaidSuccessComponent, ComponentContext by componentContext {

    override fun onDone() = onDoneLambda()
}
