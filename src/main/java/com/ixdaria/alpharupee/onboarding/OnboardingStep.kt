/*
 * One onboarding step's display data; completion starts false and changes through copy.
 */
package com.ixdaria.alpharupee.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingStep(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val isCompleted: Boolean = false
)
