/*
 * Implements SplashComponent: onSplashComplete runs the supplied onFinishedLambda, and
 * ComponentContext members delegate to the given context.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultSplashComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit
) : SplashComponent, ComponentContext by componentContext {

    override fun onSplashComplete() {
        onFinishedLambda()
    }
}
