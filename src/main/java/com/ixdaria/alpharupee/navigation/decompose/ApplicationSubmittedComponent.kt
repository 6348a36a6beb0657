/*
 * Declares callbacks for a decision string, back navigation and support requests.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface ApplicationSubmittedComponent {
    fun onDecision(decision: String)
    fun onBack()
    fun onSupport()
}
