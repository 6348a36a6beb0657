/*
 * Onboarding screen state, starting from the default steps with continuing enabled.
 */
package com.ixdaria.alpharupee.onboarding

data class OnboardingUiState(
    val steps: List<OnboardingStep> = getDefaultOnboardingSteps(),
    val isLoading: Boolean = false,
    val canContinue: Boolean = true
)
