package com.ixdaria.alpharupee.payment

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.easebuzz.payment.kit.PWECheckoutActivity

/**
 * Android implementation of [EasebuzzPaymentLauncher].
 *
 * Quick usage in your Activity's onCreate:
 *   val launcher = AndroidEasebuzzLauncher(this)
 */
class AndroidEasebuzzLauncher(
    private val activity: ComponentActivity
) : EasebuzzPaymentLauncher {

    private companion object {
        // Shared by the launchers of one activity and of the one that replaces it when it is
        // re-created (e.g. turned) while the checkout is open, so the answer still reaches the caller
        var onResultCallback: ((EasebuzzResult) -> Unit)? = null
    }

    private val resultLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // No data (e.g. the checkout closed without a result) still calls back, as UNKNOWN
            val data = result.data
            val statusStr = data?.getStringExtra("result")
            val paymentResponse = data?.getStringExtra("payment_response")

            val status = when (statusStr) {
                "payment_successfull" -> EasebuzzStatus.SUCCESS
                "payment_failed"      -> EasebuzzStatus.FAILED
                "user_cancelled"      -> EasebuzzStatus.USER_CANCELLED
                "back_pressed"        -> EasebuzzStatus.BACK_PRESSED
                "txn_session_timeout" -> EasebuzzStatus.TIMEOUT
                else                  -> EasebuzzStatus.UNKNOWN
            }

            onResultCallback?.invoke(EasebuzzResult(status = status, rawResponse = paymentResponse))
        }

    override fun launchPayment(
        accessKey: String,
        payMode: String,
        onResult: (EasebuzzResult) -> Unit
    ) {
        onResultCallback = onResult
        val intent = Intent(activity, PWECheckoutActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra("access_key", accessKey)
            putExtra("pay_mode", payMode)
        }
        resultLauncher.launch(intent)
    }
}
