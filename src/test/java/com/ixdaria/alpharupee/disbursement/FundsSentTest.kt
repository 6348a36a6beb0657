/*
 * Takes a loan through submission, an accepted 12,500 offer, a verified account, a signed
 * agreement and task approval on the stub server. It then shows FundsSentScreen through its
 * Decompose component. It checks the disbursement figures the backend reports, the amount and
 * account the screen shows, and that the dashboard button reaches the component's first callback.
 */
package com.ixdaria.alpharupee.disbursement

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.acceptedOffer
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.DefaultFundsSentComponent
import com.ixdaria.alpharupee.submitPage
import com.ixdaria.alpharupee.submittedApplication
import com.ixdaria.alpharupee.verifiedAccount
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class FundsSentTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    @Test
    fun disbursedAmountAndAccountAreShownAndTheDashboardIsNext() {
        val repository = AppModule.applicationRepository
        val disbursed = runBlocking {
            // The fixtures build on each other, so they run in this order: application, then
            // offer, then bank account.
            submittedApplication("9000000709"); acceptedOffer(12_500); verifiedAccount()
            // Posting the signing form with consent and action=sign does what signing in the
            // WebView does, so the approval that follows sees a signed agreement.
            submitPage(repository.initiateESign().getOrThrow().signingUrl!!, "consent=yes&action=sign")
            repository.approveApplicationTask().getOrThrow()
            repository.fetchApplicationStatus().getOrThrow().data!!["disbursementDetails"]!!.jsonObject
        }
        var toDashboard = false
        // Only the first callback sets toDashboard, so the final assertion shows onFinished leads
        // to it.
        val component = DefaultFundsSentComponent(DefaultComponentContext(LifecycleRegistry()), { toDashboard = true }, {}, {})
        val viewModel = component.viewModel
        compose.setContent { FundsSentScreen(viewModel, onNavigateToDashboard = { component.onFinished() }, onSupportClick = {}) }
        // The screen loads asynchronously, so nodes are only looked up once isLoading has cleared.
        idleUntil(compose) { !viewModel.uiState.value.isLoading }

        // 10,625 is the 12,500 offer less its 15% processing fee of 1,875.
        assertEquals(10_625.0, disbursed["netDisbursed"]!!.jsonPrimitive.double, 0.0)
        compose.onNodeWithText("₹10,625").assertExists()
        compose.onNodeWithText("sent to account 50100234567890").assertExists()
        compose.onNodeWithText("Go to dashboard").performClick()
        assertEquals(true, toDashboard)
    }
}
