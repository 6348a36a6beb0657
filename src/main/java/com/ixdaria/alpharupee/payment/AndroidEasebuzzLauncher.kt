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

    private var onResultCallback: ((EasebuzzResult) -> Unit)? = null

    private val resultLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (data != null) {
                val statusStr = data.getStringExtra("result")
                val paymentResponse = data.getStringExtra("payment_response")

                val status = when (statusStr) {
                    "payment_successfull" -> EasebuzzStatus.SUCCESS
                    "payment_failed"      -> EasebuzzStatus.FAILED
                    "user_cancelled"      -> EasebuzzStatus.USER_CANCELLED
                    "txn_session_timeout" -> EasebuzzStatus.TIMEOUT
                    else                  -> EasebuzzStatus.UNKNOWN
                }

                onResultCallback?.invoke(EasebuzzResult(status = status, rawResult = paymentResponse))
            }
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
