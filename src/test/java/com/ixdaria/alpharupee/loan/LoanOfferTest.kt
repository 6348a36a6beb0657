/*
 * Tests the loan offer step: the offered amount, the 15% processing fee and the repay date shown
 * by LoanOfferScreen, how they change when the amount is edited, and what accepting or downloading
 * the KFS saves. showOffer builds the screen through DefaultLoanOfferComponent and waits for the
 * 12,500 offer. savedLoanDetails reads the saved loan details back from the application status, so
 * each UI action is checked against what the backend stored. The last test drives
 * LoanOfferViewModel alone, with credeau loan amounts put straight into entityDataStore, to pin
 * the rounding rules.
 */
package com.ixdaria.alpharupee.loan

import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.AppContext
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.forgetFileProviderRoots
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.DefaultLoanOfferComponent
import com.ixdaria.alpharupee.submittedApplication
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class LoanOfferTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
        forgetFileProviderRoots()
    }

    /** The LoanOffer child as Navigation.kt shows it; [onAccepted] is where the KYC stack goes next. */
    private fun showOffer(onAccepted: () -> Unit = {}) {
        val component = DefaultLoanOfferComponent(DefaultComponentContext(LifecycleRegistry()), onAccepted, {}, {})
        compose.setContent {
            LoanOfferScreen(component.viewModel, onAcceptClick = { component.onAccept() }, onBackClick = {}, onSupportClick = {})
        }
        // This waits up to 10 s for ₹12,500, so showOffer only fits applications approved for that
        // amount, as both of its callers are.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("₹12,500").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun savedLoanDetails(): JsonObject = runBlocking {
        val saved = AppModule.applicationRepository.fetchApplicationStatus().getOrThrow()
        // The loan details sit two levels down, under alrpLoanDetails twice.
        saved.data!!["alrpLoanDetails"]!!.jsonObject["alrpLoanDetails"]!!.jsonObject["loanDetails"]!!.jsonObject
    }

    /**
     * Each saved field is an object whose value entry holds the figure, read here as a string.
     */
    private fun JsonObject.value(key: String) = this[key]!!.jsonObject["value"]!!.jsonPrimitive.content

    @Test
    fun offerShowsTheApprovedAmountFeeAndRepayDateRecomputesOnEditAndAcceptSavesItAndMovesOn() {
        // A monthly income of 42,000 is approved for 30% of it rounded down to 500: 12,500.
        runBlocking { submittedApplication("9000000701", income = 42_000) }
        var accepted = false
        showOffer(onAccepted = { accepted = true })

        // 1,875 is 15% of the 12,500 offer.
        compose.onNodeWithText("Processing fees: ₹1,875").assertExists()
        // The expected date is 30 days from today, formatted with an English locale so the month
        // name matches the screen's text.
        val repayBy = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH))
        compose.onNodeWithText("Repay by: $repayBy").assertExists()
        // At 10,000 the fee becomes 15% of it, 1,500.
        compose.onNodeWithText("Amount you want (₹)").performTextReplacement("10000")
        compose.onNodeWithText("Processing fees: ₹1,500").assertExists()
        compose.onNodeWithText("Accept & continue").performScrollTo().performClick()
        idleUntil { accepted }

        val details = savedLoanDetails()
        // Accepting saves the edited amount and its fee as whole-number strings.
        assertEquals("10000", details.value("sanctioned_amount"))
        assertEquals("1500", details.value("processing_fees"))
    }

    @Test
    fun kfsDownloadSavesTheOfferThenOpensTheSanctionLetterAndKeyFactStatementPdf() {
        runBlocking { submittedApplication("9000000702") }
        showOffer()

        // Download KFS saves the offer before opening the document, as the saved amount of 12500
        // below shows.
        compose.onNodeWithText("Download KFS").performScrollTo().performClick()
        val app = shadowOf(AppContext.get() as android.app.Application)
        idleUntil { app.peekNextStartedActivity() != null }

        assertEquals("12500", savedLoanDetails().value("sanctioned_amount"))
        @Suppress("DEPRECATION")
        val view = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", view.type)
        val pdf = AppContext.get().contentResolver.openInputStream(view.data!!)!!.readBytes().decodeToString()
        assertTrue(pdf.startsWith("%PDF"))
        // Both the sanction letter and the key fact statement are in the single PDF opened.
        assertTrue(pdf.contains("Sanction Letter AlphaRupee") && pdf.contains("Key Fact Statement Alpha Rupee"))
    }

    @Test
    fun offerIsTheRequestedAmountRoundedDownTo500WithA15PercentFeeInWholeRupees() = runBlocking {
        val mobile = "9000000703"
        // A session is enough here; LoanOfferViewModel reads the stored entity data, not a
        // signed-in flow.
        AppModule.sessionStore.setSession(mobile, "token")
        fun offer(loanAmount: JsonPrimitive): LoanOfferViewModel {
            runBlocking {
                // credeau.loanAmount is written straight into the stored entity data, so each view
                // model starts from the amount given.
                AppModule.entityDataStore.save(mobile, EntitySaveResponse("app", data = buildJsonObject {
                    putJsonObject("credeau") { put("loanAmount", loanAmount) }
                }))
            }
            // proposedAmount leaves "0" once the view model has read the stored amount; this holds
            // even in the 499 case, where it becomes "499".
            return LoanOfferViewModel().also { vm -> idleUntil { vm.uiState.value.proposedAmount != "0" } }
        }
        // The order is proposed, maximum, sanctioned and fee, matching the expected lists below.
        fun LoanOfferViewModel.figures() = uiState.value.let { listOf(it.proposedAmount, it.maxAmount, it.sanctionedAmount, it.processingFees) }

        val offer = offer(JsonPrimitive(12_740))
        // 12,740 rounds down to a maximum of 12,500, and 15% of that gives the 1,875 fee.
        assertEquals(listOf("12740", 12_500.0, "12500", "1875"), offer.figures())
        offer.onSanctionedAmountChange("10001")
        // 15% of 10,001 is 1,500.15, kept in whole rupees as 1500; the maximum stays 12,500.
        assertEquals(listOf("12740", 12_500.0, "10001", "1500"), offer.figures())
        // A string amount is read too, and 499 rounds down to 0, so the maximum, sanctioned amount
        // and fee are all zero.
        assertEquals(listOf("499", 0.0, "0", "0"), offer(JsonPrimitive("499")).figures())
    }
}
