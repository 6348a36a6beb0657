/*
 * Shows a dialog in place of a real gateway, letting the user choose success, failure or cancel.
 * Each choice passes a fixed PaymentResult to onResult.
 */
package com.ixdaria.alpharupee.payment

import android.app.Activity
import android.app.AlertDialog

class AndroidPaymentGateway(
    private val activity: Activity
) : PaymentGateway {
    override fun startPayment(
        paymentData: String,
        isTestMode: Boolean,
        onResult: (PaymentResult) -> Unit
    ) {
        // Lets startPayment be called from any thread, since the dialog has to be built on the UI
        // thread.
        activity.runOnUiThread {
            // Because setCancelable(false) is set below, the dialog closes only through one of its
            // three buttons.
            AlertDialog.Builder(activity)
                .setTitle("Simulated Payment Gateway")
                .setMessage("Transaction Details:\n$paymentData\n\nChoose payment result:")
                .setPositiveButton("Success") { _, _ ->
                    onResult(
                        PaymentResult.Success(
                            """{"result":"payment_successfull", "payment_id":"SIM_12345"}"""
                        )
                    )
                }
                .setNegativeButton("Failure") { _, _ ->
                    onResult(PaymentResult.Failure("Payment rejected by bank"))
                }
                .setNeutralButton("Cancel") { _, _ ->
                    onResult(PaymentResult.Cancelled)
                }
                .setCancelable(false)
                .show()
        }
    }
}
