/*
 * Screen component for the loan details of one accountId, with no view model; back, support and
 * success are handed to lambdas supplied by its creator.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultLoanDetailsComponent(
    componentContext: ComponentContext,
    override val accountId: String,
    private val onBackLambda: () -> Unit,
    private val onSupportLambda: () -> Unit,
    private val onSuccessLambda: (String, String) -> Unit
) : LoanDetailsComponent, ComponentContext by componentContext {

    override fun onBack() = onBackLambda()
    override fun onSupport() = onSupportLambda()
    /**
     * Both values are passed through unchanged, in the same order, to the success lambda.
     */
    override fun onSuccess(amount: String, txnId: String) = onSuccessLambda(amount, txnId)
}
