/*
 * Listens for incoming SMS broadcasts and passes the first six-digit run found in a message body
 * to a callback given by the caller. startListening first clears any earlier receiver through
 * stopListening, then registers a new one on AppContext.get(). stopListening unregisters that
 * receiver and drops the stored callback.
 */
package com.ixdaria.alpharupee.otpverification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony

import com.ixdaria.alpharupee.AppContext

class SmsRetriever {
    private var receiver: BroadcastReceiver? = null
    private var onOtpReceived: ((String) -> Unit)? = null

    fun startListening(onOtpReceived: (String) -> Unit) {
        // A receiver from an earlier call is unregistered first, so only one listens.
        stopListening()
        this.onOtpReceived = onOtpReceived

        val smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION == intent?.action) {
                    val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)!!
                    // Each message part is scanned on its own, so one broadcast can call the
                    // callback more than once.
                    for (smsMessage in messages) {
                        smsMessage.messageBody?.let { messageBody ->
                            val otpRegex = Regex("(\\d{6})")
                            // find returns only the first match, so "1234567" yields "123456".
                            otpRegex.find(messageBody)?.let { match ->
                                onOtpReceived(match.value)
                            }
                        }
                    }
                }
            }
        }
        receiver = smsReceiver

        val filter = IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        AppContext.get().registerReceiver(smsReceiver, filter)
    }

    fun stopListening() {
        receiver?.let {
            try {
                // Any exception here is swallowed, such as one from a receiver that is no longer
                // registered, so the fields below are still reset.
                AppContext.get().unregisterReceiver(it)
            } catch (_: Exception) {}
        }
        receiver = null
        onOtpReceived = null
    }
}
