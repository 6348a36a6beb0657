/*
 * Contract with one callback, onSplashComplete, which DefaultSplashComponent maps onto its
 * onFinishedLambda.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface SplashComponent {
    fun onSplashComplete()
}
