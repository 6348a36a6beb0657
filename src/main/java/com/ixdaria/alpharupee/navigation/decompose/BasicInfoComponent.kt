/*
 * Declares finish, back and support callbacks for the basic info step.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface BasicInfoComponent {
    fun onFinished()
    fun onBack()
    fun onSupport()
}
