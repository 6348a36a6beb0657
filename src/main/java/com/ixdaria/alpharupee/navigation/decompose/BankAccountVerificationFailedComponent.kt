/*
 * Declares back and support callbacks for the failed bank verification screen.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface BankAccountVerificationFailedComponent {
    fun onBack()
    fun onSupport()
}
