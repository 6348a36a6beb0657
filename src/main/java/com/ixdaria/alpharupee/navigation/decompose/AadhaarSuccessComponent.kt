/*
 * Declares finish, back and support callbacks for the Aadhaar success screen.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface AadhaarSuccessComponent {
    fun onFinished()
    fun onBack()
    fun onSupport()
}
