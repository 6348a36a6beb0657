/*
 * Onboarding screen component whose only action, finishing, is handed to the lambda supplied by
 * its creator.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultOnboardingComponent(
    componentContext: ComponentContext,
    private val onFinishedLambda: () -> Unit
) : OnboardingComponent, ComponentContext by componentContext {

    override fun onFinished() = onFinishedLambda()
}
