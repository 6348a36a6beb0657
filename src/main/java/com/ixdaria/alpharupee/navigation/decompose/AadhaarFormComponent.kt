/*
 * Declares the three callbacks an Aadhaar form screen reports: success, back, support.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface AadhaarFormComponent {
    fun onSuccess()
    fun onBack()
    fun onSupport()
}
