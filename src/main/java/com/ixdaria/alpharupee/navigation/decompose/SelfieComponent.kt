/*
 * Contract with finished, back and support callbacks, each forwarded to a lambda by
 * DefaultSelfieComponent.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface SelfieComponent {
    fun onFinished()
    fun onBack()
    fun onSupport()
}
