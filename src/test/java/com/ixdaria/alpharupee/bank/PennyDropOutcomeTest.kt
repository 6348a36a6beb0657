/*
 * Checks how the repository's penny-drop call turns backend replies into Verified, NotVerified or
 * Error outcomes, and how the bank information view model reports a service error. Before each
 * test the stub server starts and a repository is built for one fixed mobile number. The lambda
 * given to Fixture.answer sends any path containing "penny-drop" the current value of reply, and
 * every other path status 200 with SAVED. Because outcome sets reply and then blocks on
 * verifyBankAccountPennyDrop, each assertion sees only the reply set just before it.
 */
package com.ixdaria.alpharupee.bank

import com.ixdaria.alpharupee.Fixture
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.bank.data.dto.PennyDropOutcome
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** How the penny drop's answers, including the service's error bodies, become outcomes. */
@RunWith(RobolectricTestRunner::class)
class PennyDropOutcomeTest {
    private lateinit var repository: ApplicationRepository

    @Before
    fun start() = runBlocking {
        StubServer.start()
        repository = Fixture.repository("9000000706")
        // The lambda reads the reply property each time it runs, so a later assignment to reply
        // changes the answer without installing a new lambda.
        Fixture.answer = { path -> if ("penny-drop" in path) reply else 200 to SAVED }
    }

    /** The penny-drop answer of the backend; saves always succeed. */
    private var reply = 200 to "[]"

    /**
     * Runs the repository call to completion on the test thread, using the same account number and
     * IFSC that account() puts in its body.
     */
    private fun outcome(status: Int, body: String): PennyDropOutcome {
        reply = status to body
        return runBlocking { repository.verifyBankAccountPennyDrop("50100234567890", "HDFC0001234") }
    }

    /**
     * Builds the backend's list form: one object whose fields each carry a dataType and a value,
     * where only isVerified changes between calls.
     */
    private fun account(verified: Boolean) = """[{"account_number":{"dataType":"String","value":"50100234567890"},
        "ifsc_code":{"dataType":"String","value":"HDFC0001234"},"isVerified":{"dataType":"Boolean","value":$verified},
        "verifiedOn":{"dataType":"DateTime","value":null},"verificationMode":{"dataType":"String","value":"PENNY_DROP"}}]"""

    @Test
    fun answersBecomeVerifiedNotVerifiedOrError() {
        assertTrue(outcome(200, account(verified = true)) is PennyDropOutcome.Verified)
        assertEquals(PennyDropOutcome.NotVerified("We couldn't verify this bank account"), outcome(200, account(verified = false)))
        // A 200 with an empty list gives Error, not NotVerified, because there is no account entry
        // to read isVerified from.
        assertEquals(PennyDropOutcome.Error("Bank verification returned an empty response"), outcome(200, "[]"))
        // A 422 with a plain message body gives the generic NotVerified text, not the body's
        // "Unprocessable".
        assertEquals(PennyDropOutcome.NotVerified("We couldn't verify this bank account"), outcome(422, """{"message":"Unprocessable"}"""))
        // The vendor's answer wrapped as a JSON string under "error" decides, whatever the HTTP status.
        val wrapped = """{"message_code":"verification_failed","data":{"account_exists":true,"remarks":"Name mismatch"}}"""
        // With account_exists true, the remarks "Name mismatch" become the message even though the
        // status is 500.
        assertEquals(PennyDropOutcome.NotVerified("Name mismatch"), outcome(500, buildJsonObject { put("error", wrapped) }.toString()))
        // With account_exists false and no remarks, the message is "Account Not Found".
        assertEquals(PennyDropOutcome.NotVerified("Account Not Found"), outcome(500, buildJsonObject { put("error", """{"data":{"account_exists":false}}""") }.toString()))
        // A non-JSON body at 502 gives the temporarily-unavailable Error.
        assertEquals(PennyDropOutcome.Error("Bank verification is temporarily unavailable. Please try again."), outcome(502, "<html>Bad gateway</html>"))
    }

    @Test
    fun serviceErrorIsShownWithItsMessageAndTheFormStays() {
        // Set before the view model exists, so its penny-drop request gets status 503 with this
        // message.
        reply = 503 to """{"message":"Bank verification is under maintenance"}"""
        val messages = mutableListOf<String>()
        val listener = CoroutineScope(Dispatchers.Unconfined)
        // Dispatchers.Unconfined runs the launched block at once on this thread up to its first
        // suspension, so the collector is listening before verifyAccount can emit.
        listener.launch { AppModule.notificationService.notifications.collect { messages += it.message } }
        val viewModel = BankInformationViewModel(repository)
        viewModel.onAccountNumberChange("50100234567890")
        viewModel.onIfscCodeChange("HDFC0001234")
        viewModel.onAgreedChange(true)

        viewModel.verifyAccount()
        // Waits for both the notification and the end of loading, so the navigation flags checked
        // below are final.
        idleUntil { messages.isNotEmpty() && !viewModel.uiState.value.isLoading }
        // Stops the collector so it does not outlive the test.
        listener.cancel()

        assertEquals(listOf("Bank verification is under maintenance"), messages)
        // Neither navigation flag is set, so after a service error the screen stays on the form.
        viewModel.uiState.value.let { assertFalse(it.navigateToVerified || it.navigateToFailed) }
    }

    companion object {
        /**
         * Reply for every path other than penny-drop: an entity whose alrpBankAccount widget is
         * COMPLETED at entityVersion 1.
         */
        private const val SAVED = """{"id":"app","entityType":"LOAN-APPLICATION","entityTypeValue":"ALRP1",
            "widgetMetadata":{"alrpBankAccount":{"entityVersion":1,"widgetStatus":"COMPLETED"}}}"""
    }
}
