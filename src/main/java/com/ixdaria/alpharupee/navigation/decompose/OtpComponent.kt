/*
 * Contract with two callbacks that take no arguments, onVerified and onSupport, both returning
 * Unit.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface OtpComponent {
    fun onVerified()
    fun onSupport()
}
