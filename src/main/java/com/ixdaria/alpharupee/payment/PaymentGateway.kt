/*
 * Starts a payment from a data string, in test or live mode, and reports the outcome through
 * onResult.
 */
package com.ixdaria.alpharupee.payment

interface PaymentGateway {
    fun startPayment(
        paymentData: String,
        isTestMode: Boolean,
        onResult: (PaymentResult) -> Unit
    )
}
