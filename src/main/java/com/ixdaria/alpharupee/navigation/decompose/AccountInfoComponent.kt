/*
 * Declares the two actions an account info screen reports: logout and support.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface AccountInfoComponent {
    fun onLogout()
    fun onSupport()
}
