/*
 * Supplies the fixed, ordered onboarding steps (identity verification, permissions, income details
 * and the final offer), each with a title, description and Material icon, all left uncompleted by
 * the constructor default.
 */
package com.ixdaria.alpharupee.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payments

fun getDefaultOnboardingSteps(): List<OnboardingStep> {
    // List position is the index that updateStepCompletion in OnboardingViewModel takes, so 0 is
    // identity verification and 3 is the offer.
    return listOf(
        OnboardingStep(
            title = "Verify identity (PAN + Aadhaar)",
            description = "Verify with PAN and Aadhaar through DigiLocker.",
            icon = Icons.Filled.Badge
        ),
        OnboardingStep(
            title = "Grant permissions",
            description = "Allow a few phone permissions we need.",
            icon = Icons.Filled.Lock
        ),
        OnboardingStep(
            title = "Share income details",
            description = "Tell us about your work and income.",
            icon = Icons.Filled.Payments
        ),
        OnboardingStep(
            title = "Get your offer",
            description = "See your approved amount and terms.",
            icon = Icons.Filled.Celebration
        )
    )
}
