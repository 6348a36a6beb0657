/*
 * Declares finish, back and support callbacks for the verified bank account screen.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface BankAccountVerifiedComponent {
    fun onFinished()
    fun onBack()
    fun onSupport()
}
