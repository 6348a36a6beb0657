package com.ixdaria.alpharupee.navigation.decompose

/**
 * The verification outcome is reported through either onVerified or onVerificationFailed.
 */
interface BankInfoComponent {
    /** Called when user taps back from the bank info screen. */
    fun onBack()
    /** Called when bank details are verified. */
    fun onVerified()
    /** Called when bank details verification fails. */
    fun onVerificationFailed()
    /** Called when user asks for support on the bank info screen. */
    fun onSupport()
}
