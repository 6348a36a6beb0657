package com.ixdaria.alpharupee.loan

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [LoanDetailsEvent]s on the loan details screen and hands a
 * successful payment's amount and transaction id to [onSuccess].
 */
class LoanDetailsCollector(
    private val onSuccess: (amount: String, txnId: String) -> Unit
) : FlowCollector<LoanDetailsEvent> {

    override suspend fun emit(value: LoanDetailsEvent) {
        // Every LoanDetailsEvent subclass needs a branch here; only PaymentSuccess reaches
        // onSuccess.
        when (value) {
            is LoanDetailsEvent.PaymentSuccess -> onSuccess(value.amount, value.txnId)
        }
    }
}
