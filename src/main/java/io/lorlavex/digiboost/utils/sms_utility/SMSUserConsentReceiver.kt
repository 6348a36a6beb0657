/*
 * Listens for SMS Retriever broadcasts and forwards their results to one listener kept in the
 * companion object. A broadcast with the retrieved-SMS action is sorted by the status code in its
 * extras: SUCCESS hands over the consent intent, TIMEOUT reports a timeout, and any other code or
 * action is only logged. The listener must be set before a broadcast arrives, because every call
 * to it is a safe call, so an event with no listener is dropped.
 */
package io.lorlavex.digiboost.utils.sms_utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Broadcast receiver for SMS User Consent API
 * Handles consent intent when SMS is received
 */
class SMSUserConsentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("SMSConsentReceiver", "🔔 Broadcast received with action: ${intent.action}")
        
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            Log.d("SMSConsentReceiver", "📦 Intent extras: $extras")
            
            val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
            Log.d("SMSConsentReceiver", "📊 SMS Status Code: ${smsRetrieverStatus.statusCode}")
            Log.d("SMSConsentReceiver", "📞 SMS Sender: ${extras.getString(SmsRetriever.EXTRA_STATUS)}")
            
            // SUCCESS and TIMEOUT are the only codes that reach the listener; every other status
            // code goes to the else branch and is logged.
            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    Log.d("SMSConsentReceiver", "✅ SMS User Consent SUCCESS - showing consent dialog")
                    // Get consent intent
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    consentIntent?.let {
                        Log.d("SMSConsentReceiver", "🎭 Consent intent received, triggering dialog")
                        // The receiver never starts the consent intent itself; it only passes it
                        // on, so showing the consent dialog is up to the listener.
                        consentListener?.onConsentIntentReceived(it)
                    } ?: Log.e("SMSConsentReceiver", "❌ Consent intent is null!")
                }
                
                CommonStatusCodes.TIMEOUT -> {
                    Log.w("SMSConsentReceiver", "⏰ SMS User Consent TIMEOUT (5 minutes)")
                    consentListener?.onConsentTimeout()
                }
                
                else -> {
                    Log.e("SMSConsentReceiver", "❌ Unknown status code: ${smsRetrieverStatus.statusCode}")
                }
            }
        } else {
            Log.w("SMSConsentReceiver", "⚠️ Received intent with unexpected action: ${intent.action}")
        }
    }
    
    companion object {
        /**
         * One reference shared by every receiver instance: the last assignment wins, and it stays
         * until set back to null.
         */
        var consentListener: SMSConsentListener? = null
    }
    
    /**
     * Listener interface for SMS consent events
     */
    interface SMSConsentListener {
        fun onConsentIntentReceived(consentIntent: Intent)
        fun onConsentTimeout()
    }
}
