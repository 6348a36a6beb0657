package io.lorlavex.digiboost.utils.sms_utility

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task

import java.util.regex.Pattern

import kotlin.collections.listOf

/**
 * Helper utility for SMS operations and OTP processing
 */
object SMSHelperUtil {
    
    private const val TAG = "SMSHelperUtil"
    
    /**
     * Start SMS User Consent (no permissions required)
     */
    fun startSMSUserConsent(context: Context, senderPhoneNumber: String? = null): Boolean {
        // Returns true once the request is issued. The task finishes later, so success or failure
        // shows only in the listeners below.
        return try {
            val client = SmsRetriever.getClient(context)
            // A null sender lets the consent prompt accept a message from any sender.
            val task: Task<Void> = client.startSmsUserConsent(senderPhoneNumber)
            
            task.addOnSuccessListener {
                Log.d(TAG, "SMS User Consent started successfully")
            }.addOnFailureListener { exception ->
                Log.e(TAG, "Failed to start SMS User Consent", exception)
            }
            
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error starting SMS User Consent", e)
            false
        }
    }
    
    /**
     * Extract OTP from SMS text
     * Tries each pattern in order and returns the first match that passes validation
     */
    fun extractOTP(message: String): String? {
        Log.d(TAG, "🔍 EXTRACTING OTP FROM MESSAGE:")
        Log.d(TAG, "📱 Message received")
        Log.d(TAG, "📏 Length: ${message.length} characters")
        
        // Order decides the result. The first pattern whose first match passes isValidOTP wins.
        // With "1234 and 123456" the 6-digit pattern runs first and returns "123456".
        val patterns = listOf(
            "\\b\\d{6}\\b",       // 6-digit OTP
            "\\b\\d{5}\\b",       // 5-digit OTP
            "\\b\\d{4}\\b",       // 4-digit OTP
            "\\b\\d{8}\\b",       // 8-digit OTP
            "\\b[A-Za-z0-9]*\\d[A-Za-z0-9]*\\b",  // Alphanumeric with at least one digit
            "(?:OTP|otp|code|Code)\\s*:?\\s*(\\d{4,8})",  // OTP: 123456
            "(?:verification|Verification)\\s+(?:code|Code)\\s*:?\\s*(\\d{4,8})",  // Verification code: 123456
            "(?:PIN|pin)\\s*:?\\s*(\\d{4,8})"    // PIN: 123456
        )
        
        for ((index, pattern) in patterns.withIndex()) {
            Log.d(TAG, "🎯 Trying pattern ${index + 1}: '$pattern'")
            val regex = Pattern.compile(pattern)
            val matcher = regex.matcher(message)
            // find() is called once per pattern. If that first match fails validation, later
            // matches of the same pattern are not tried.
            if (matcher.find()) {
                // If there's a capture group, return that; otherwise return the full match
                val result = if (matcher.groupCount() > 0) matcher.group(1) else matcher.group()
                Log.d(TAG, "🎯 Pattern ${index + 1} MATCHED!")
                if (result != null && isValidOTP(result)) {
                    Log.d(TAG, "✅ VALID OTP EXTRACTED")
                    return result
                } else {
                    Log.w(TAG, "❌ Found match but failed validation")
                }
            } else {
                Log.d(TAG, "❌ Pattern ${index + 1} no match")
            }
        }
        
        Log.e(TAG, "❌ NO VALID OTP FOUND IN MESSAGE")
        return null
    }
    
    /**
     * Validate if extracted text is a valid OTP
     */
    private fun isValidOTP(otp: String): Boolean {
        return when {
            // Anything outside 4..10 characters is rejected before the digit checks.
            otp.length < 4 || otp.length > 10 -> false
            otp.all { it.isDigit() } && otp.length in 4..8 -> true  // Numeric OTP
            // All-digit strings of 9 or 10 characters fail the numeric branch but pass here.
            // Strings with no digit fall to false.
            otp.any { it.isDigit() } -> otp.length in 4..10  // Alphanumeric OTP
            else -> false
        }
    }
    
    /**
     * Get app signature for SMS retrieval
     */
    fun getAppSignature(context: Context): String? {
        return try {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Only the first signer is used. An empty array throws and yields null.
            val signature = info.signatures!![0]
            // The SMS Retriever app hash: SHA-256 of "<package> <signature>", of which the first 9
            // bytes are Base64-encoded with no padding or line breaks.
            val digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest("${context.packageName} ${signature.toCharsString()}".toByteArray(Charsets.UTF_8))
            val rawHash = Base64.encodeToString(digest.copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP)
            // The 12 characters of 9 bytes are cut to the 11 that the hash has.
            rawHash.substring(0, 11)  // First 11 characters
        } catch (e: Exception) {
            Log.e(TAG, "Error getting app signature", e)
            null
        }
    }
    
    /**
     * Strip everything from the phone number except digits and '+'
     */
    fun formatPhoneNumber(phoneNumber: String): String {
        // For example, "+91 (98) 765-43210" becomes "+919876543210". A '+' is kept wherever it
        // appears.
        return phoneNumber.replace("[^\\d+]".toRegex(), "")
    }
    
    /**
     * Check if message contains OTP
     */
    fun containsOTP(message: String): Boolean {
        // Matches a whole run of 4 to 8 digits. "12345678901" has no word boundary inside, so it
        // does not match.
        val otpPattern = Pattern.compile("\\b\\d{4,8}\\b")
        return otpPattern.matcher(message).find()
    }
}
