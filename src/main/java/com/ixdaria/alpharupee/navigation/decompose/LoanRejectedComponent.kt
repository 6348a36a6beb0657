/*
 * Contract with only back and support callbacks, neither taking arguments nor returning values.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface LoanRejectedComponent {
    fun onBack()
    fun onSupport()
}
