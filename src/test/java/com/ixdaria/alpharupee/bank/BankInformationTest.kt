/*
 * Tests the bank-account step: BankInformationViewModel with its form, failure and verified
 * screens against the stub server's penny drop, plus the filtering and checks applied to input
 * before any verification. The first two tests first build a submitted application with an
 * accepted offer, so the view model has a holder name and loan amount to load. In the first, a
 * local Compose state named step switches screens the way navigation does. The second checks what
 * the verified account saves on the server, and the third uses the view model alone.
 */
package com.ixdaria.alpharupee.bank

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.ixdaria.alpharupee.acceptedOffer
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.submittedApplication
import kotlinx.coroutines.runBlocking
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
class BankInformationTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * Both account fields get the same number so the confirmation matches.
     */
    private fun enter(account: String, ifsc: String) {
        compose.onNodeWithText("Account number").performTextReplacement(account)
        compose.onNodeWithText("Confirm account number").performTextReplacement(account)
        compose.onNodeWithText("IFSC code").performTextReplacement(ifsc)
    }

    @Test
    fun holderIsPrefilledAndVerifyLeadsToTheFailureScreenOrTheVerifiedScreen() {
        // acceptedOffer's defaults give a ₹12,500 offer with a 15% fee of ₹1,875.
        runBlocking { submittedApplication("9000000704"); acceptedOffer() }
        val viewModel = BankInformationViewModel()
        var step by mutableStateOf("form")
        // The three bank screens wired to the view model as Navigation.kt wires them.
        compose.setContent {
            val state by viewModel.uiState.collectAsState()
            when (step) {
                "form" -> BankInformationScreen(viewModel, { step = "verified" }, { step = "failed" }, {}, {})
                "failed" -> BankAccountVerificationFailedScreen(state.failureReason, { step = "form" }, {})
                else -> BankAccountVerifiedScreen(state.accountHolderName, state.accountNumber, {}, {}, {}, state.isLoading, state.errorMessage)
            }
        }
        // Holder name and loan amount load asynchronously; once loanAmount is set both are on
        // screen.
        idleUntil { viewModel.uiState.value.loanAmount != null }
        compose.onNodeWithText("RAHUL KUMAR SHARMA").assertExists()
        // 12,500 minus the 1,875 fee gives the ₹10,625 sent to the account.
        compose.onNodeWithText("₹10,625 will be sent to this account").assertExists()

        // PRIYA MEHTA's account: the penny drop finds it but not in the applicant's name.
        enter("123456789012", "sbin0005943")
        // The lower-case IFSC is shown upper-cased and already names its bank, before any
        // verification.
        compose.onNodeWithText("SBIN0005943").assertExists()
        compose.onNodeWithText("State Bank of India").assertExists()
        // Ticks the agreement, which verification requires; it stays ticked for the second attempt
        // below.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Verify account").performScrollTo().performClick()
        // Passing compose also runs its frames, so the screen's navigation callback can fire and
        // change step.
        idleUntil(compose) { step == "failed" }
        compose.onNodeWithText("Account holder name does not match the applicant").assertExists()
        // Back to the form on the same view model, so holder name and agreement carry over.
        compose.onNodeWithText("Try another account").performClick()

        // The applicant's own account, which the penny drop finds in the applicant's name.
        enter("50100234567890", "HDFC0001234")
        compose.onNodeWithText("HDFC Bank Ltd.").assertExists()
        compose.onNodeWithText("Verify account").performScrollTo().performClick()
        idleUntil(compose) { step == "verified" }
        compose.onNodeWithText("Account holder: RAHUL KUMAR SHARMA").assertExists()
        compose.onNodeWithText("Account number: 50100234567890").assertExists()
    }

    @Test
    fun continueOnTheVerifiedScreenSavesTheVerifiedAccountAndSignalsTheMoveToESign() {
        runBlocking { submittedApplication("9000000705"); acceptedOffer() }
        val viewModel = BankInformationViewModel()
        // Drives the view model directly up to navigateToVerified, then hosts only the verified
        // screen, whose Continue is wired to saveBankAccount.
        viewModel.onAccountNumberChange("50100234567890")
        viewModel.onIfscCodeChange("HDFC0001234")
        viewModel.onAgreedChange(true)
        viewModel.verifyAccount()
        idleUntil { viewModel.uiState.value.navigateToVerified }
        compose.setContent {
            val state by viewModel.uiState.collectAsState()
            BankAccountVerifiedScreen(state.accountHolderName, state.accountNumber, { viewModel.saveBankAccount() }, {}, {}, state.isLoading, state.errorMessage)
        }

        compose.onNodeWithText("Continue").performClick()
        idleUntil { viewModel.uiState.value.isSaved }

        // Reads the application back from the server, so the check covers what was stored and not
        // just the view model's flag.
        val saved = runBlocking { AppModule.applicationRepository.fetchApplicationStatus().getOrThrow() }
        // The saved account sits under alrpBankAccount twice, then bankAccount; each field there
        // is an object carrying a value.
        val account = saved.data!!["alrpBankAccount"]!!.jsonObject["alrpBankAccount"]!!.jsonObject["bankAccount"]!!.jsonObject
        fun value(key: String) = account[key]!!.jsonObject["value"]!!.jsonPrimitive.content
        assertEquals(listOf("50100234567890", "HDFC0001234", "true", "PENNY_DROP"),
            listOf(value("account_number"), value("ifsc_code"), value("isVerified"), value("verificationMode")))
    }

    @Test
    fun accountNumberAndIfscAreFilteredAndCheckedBeforeAnyVerification() {
        // Every case below fails a check, so verifyAccount sets errorMessage and the helper reads
        // it straight back; the one view model carries each entry into the next.
        val viewModel = BankInformationViewModel()
        fun verify(account: String, ifsc: String, agreed: Boolean = true): String? {
            viewModel.onAccountNumberChange(account)
            viewModel.onIfscCodeChange(ifsc)
            viewModel.onAgreedChange(agreed)
            viewModel.verifyAccount()
            return viewModel.uiState.value.errorMessage
        }

        // The account is filtered to its digits, 1234567, only 7, under the minimum of 9.
        assertEquals("Account number must be 9-18 digits", verify("12-34 567", "HDFC0001234"))
        // Nine digits pass, so the unticked agreement is the error reported.
        assertEquals("Please agree to the terms", verify("123456789", "HDFC0001234", agreed = false))
        // The IFSC standard is four letters, a 0, then six characters; the fifth here is 1, and
        // the next code has only three letters.
        assertEquals("Invalid IFSC format (e.g., HDFC0001234)", verify("123456789", "HDFC1001234"))
        assertEquals("Invalid IFSC format (e.g., HDFC0001234)", verify("123456789", "HDF0001234"))
        // Spaces are dropped and the 20 digits cut to the first 18.
        viewModel.onAccountNumberChange("1234 5678 9012 3456 7890")
        // Upper-cased, hyphen dropped and cut to 11 characters, giving ICIC0000456, whose prefix
        // names ICICI Bank.
        viewModel.onIfscCodeChange("icic-0000456x")
        viewModel.uiState.value.let { assertEquals(listOf("123456789012345678", "ICIC0000456", "ICICI Bank"), listOf(it.accountNumber, it.ifscCode, it.bankName)) }
        // UTIB0000123 gets the name Commercial Bank.
        viewModel.onIfscCodeChange("UTIB0000123")
        assertEquals("Commercial Bank", viewModel.uiState.value.bankName)
        // Three characters are too few to name a bank, so the name is cleared.
        viewModel.onIfscCodeChange("UTI")
        assertEquals("", viewModel.uiState.value.bankName)
    }
}
