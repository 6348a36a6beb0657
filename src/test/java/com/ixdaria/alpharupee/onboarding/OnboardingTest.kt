/*
 * Renders OnboardingScreen from OnboardingViewModel state. It checks that the four step titles
 * appear and that Continue both finishes a DefaultOnboardingComponent and stores the
 * seen-onboarding flag in the session store.
 */
package com.ixdaria.alpharupee.onboarding

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.DefaultOnboardingComponent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun stepsShowAndContinueMovesOnAndIsRemembered() {
        StubServer.start()
        val session = AppModule.sessionStore
        // The flag starts false, so the final wait can only pass once the click has stored it.
        runBlocking { session.setHasSeenOnboarding(false) }
        val vm = OnboardingViewModel()
        var finished = false
        val component = DefaultOnboardingComponent(DefaultComponentContext(LifecycleRegistry())) { finished = true }
        compose.setContent {
            val state by vm.uiState.collectAsState()
            // The continue action calls the view model and then the component; the remaining
            // arguments are left empty.
            OnboardingScreen(state, { vm.onContinueClick(); component.onFinished() }, null, {})
        }
        listOf("Verify identity (PAN + Aadhaar)", "Grant permissions", "Share income details", "Get your offer")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }

        // Continue may lie below the visible area, so it is scrolled into view before the click.
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        // The component callback runs within the click. Storing the flag may finish later, so the
        // line below polls for it.
        assertTrue(finished)
        idleUntil { runBlocking { session.hasSeenOnboarding() } }
    }
}
