/*
 * Drives DefaultRootComponent and DefaultKycComponent without any UI and checks which child is on
 * top of each stack after each callback. The root test works against StubServer, with a session
 * marked as having seen onboarding and a permissions check that fails, so it waits with idleUntil
 * for each route change. The KYC test needs no waiting: each callback is followed at once by its
 * assertion, and a shared counter records every call to onBackLambda.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.createaccount.getDefaultCountries
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The routes JourneyTest doesn't take: its user has seen no onboarding and grants the permissions. */
@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    /**
     * Both components expose a child stack; these helpers read the instance currently shown on
     * top.
     */
    private fun RootComponent.active() = stack.value.active.instance
    private fun KycComponent.active() = stack.value.active.instance

    /** A root whose check of the required permissions says [granted], past Splash. */
    private fun started(granted: Boolean) =
        DefaultRootComponent(DefaultComponentContext(LifecycleRegistry()), requiredPermissionsGranted = { granted })
            .apply { (active() as RootComponent.Child.Splash).component.onSplashComplete() }

    @Test
    fun onboardingSeenLeadsToSignInAndMissingPermissionsToPermissionsAfterSignInAndAtStart() {
        StubServer.start()
        // Clearing first drops any session left by another test. The onboarding flag then sends
        // the root to Auth rather than to onboarding.
        runBlocking { AppModule.sessionStore.clear(); AppModule.sessionStore.setHasSeenOnboarding(true) }
        val root = started(granted = false)
        idleUntil { root.active() is RootComponent.Child.Auth }

        val auth = (root.active() as RootComponent.Child.Auth).component
        (auth.stack.value.active.instance as AuthComponent.Child.CreateAccount).component.onOtpRequested("9000001002", getDefaultCountries().first())
        // The session is signed in for this number before the Otp child reports success, as it
        // would be after a real OTP check.
        runBlocking { signIn("9000001002") }
        (auth.stack.value.active.instance as AuthComponent.Child.Otp).component.onVerified()
        // With permissions missing, a successful sign-in leads to Permissions instead of
        // Dashboard; finishing there continues to Dashboard.
        idleUntil { root.active() is RootComponent.Child.Permissions }
        (root.active() as RootComponent.Child.Permissions).component.onFinished()
        idleUntil { root.active() is RootComponent.Child.Dashboard }

        // A fresh root over the same stored session skips Auth but still stops at Permissions,
        // because the check still reports them as not granted.
        val next = started(granted = false)
        idleUntil { next.active() is RootComponent.Child.Permissions }
    }

    @Test
    fun kycDecisionsAndBack() {
        var exits = 0
        // Every component built here shares the exits counter through its onBackLambda.
        fun kyc(stage: AppStage) = DefaultKycComponent(DefaultComponentContext(LifecycleRegistry()), stage, onBackLambda = { exits++ })

        // COMPLETED opens KYC on ApplicationSubmitted.
        val rejected = kyc(AppStage.COMPLETED)
        (rejected.active() as KycComponent.Child.ApplicationSubmitted).component.onDecision("REJECTED")
        assertTrue(rejected.active() is KycComponent.Child.LoanRejected)
        // No decision yet: back out of KYC
        (kyc(AppStage.COMPLETED).active() as KycComponent.Child.ApplicationSubmitted).component.onDecision("DASHBOARD")
        // The DASHBOARD decision left KYC through onBackLambda. REJECTED instead stayed inside KYC
        // and changed the child.
        assertEquals(1, exits)

        // Back from a failed bank check returns to the bank form; back from the form leaves KYC.
        val bank = kyc(AppStage.BANK_ACCOUNT)
        (bank.active() as KycComponent.Child.BankInfo).component.onVerificationFailed()
        (bank.active() as KycComponent.Child.BankAccountVerificationFailed).component.onBack()
        assertTrue(bank.active() is KycComponent.Child.BankInfo)
        // The count is unchanged, because backing out of the failure screen stays within KYC.
        assertEquals(1, exits)
        bank.onBack()
        // Back on the bank form, which BANK_ACCOUNT opens first, leaves KYC.
        assertEquals(2, exits)
    }
}
