/*
 * Contract with finished and support callbacks; DefaultPermissionsComponent forwards both to
 * lambdas passed to its constructor.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface PermissionsComponent {
    fun onFinished()
    fun onSupport()
}
