/*
 * Contract with a single onBack callback, which DefaultSupportComponent forwards to the lambda
 * passed to its constructor.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface SupportComponent {
    fun onBack()
}
