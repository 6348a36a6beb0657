package com.ixdaria.alpharupee.loan

/**
 * One-off UI events of the loan details screen.
 */
sealed class LoanDetailsEvent {

    /**
     * A repayment went through.
     *
     * @param amount The paid amount.
     * @param txnId  The transaction id of the payment.
     */
    data class PaymentSuccess(
        val amount: String,
        val txnId: String
    ) : LoanDetailsEvent()
}
