/*
 * Contract with a single onFinished callback that takes no arguments and returns nothing.
 */
package com.ixdaria.alpharupee.navigation.decompose

interface OnboardingComponent {
    fun onFinished()
}
