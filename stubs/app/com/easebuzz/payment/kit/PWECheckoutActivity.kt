/*
 * Stand-in for the Easebuzz checkout SDK's activity (the SDK is not served here), compiled into
 * the app and declared in its manifest. It takes the access_key and pay_mode extras and finishes at
 * once with the "result" and "payment_response" extras AndroidEasebuzzLauncher reads. It answers
 * unpaid ("payment_failed"); only a test may set answerPaid to make it answer "payment_successfull".
 */
package com.easebuzz.payment.kit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PWECheckoutActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val response = JSONObject()
            .put("status", if (answerPaid) "success" else "failure")
            .put("access_key", intent.getStringExtra("access_key"))
            .put("pay_mode", intent.getStringExtra("pay_mode"))
            .put("addedon", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date()))
        if (!answerPaid) response.put("error_Message", "The payment was not completed")
        setResult(RESULT_OK, Intent()
            .putExtra("result", if (answerPaid) "payment_successfull" else "payment_failed")
            .putExtra("payment_response", response.toString()))
        finish()
    }

    companion object {
        /** Set by tests only: the next checkouts answer paid. */
        @JvmField
        var answerPaid = false
    }
}
