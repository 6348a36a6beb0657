/*
 * Tests the e-sign step against the stub server, from tapping Sign to the funds-sent event. show
 * wires ESignScreen to an ESignViewModel. sign taps Sign and returns the WebView that Robolectric
 * reports as having loaded the signing URL. finishPage posts the page's form itself and passes the
 * resulting URL to the WebView's client as a page start. listen collects the view model's one-off
 * events into events for comparison. The last test calls onUrlRedirect directly with scripted
 * responses to pin which signed-document and approval answers count as success.
 */
package com.ixdaria.alpharupee.esign

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.Fixture
import com.ixdaria.alpharupee.acceptedOffer
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.DefaultESignComponent
import com.ixdaria.alpharupee.submitPage
import com.ixdaria.alpharupee.submittedApplication
import com.ixdaria.alpharupee.verifiedAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ESignTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * confirm in the last test reuses this list for several view models, so it clears the list
     * before each one.
     */
    private val events = mutableListOf<ESignEvent>()

    private fun listen(viewModel: ESignViewModel) = viewModel.also {
        // Unconfined runs the collector at once in the calling thread up to its first suspension,
        // so it is already collecting when listen returns.
        CoroutineScope(Dispatchers.Unconfined).launch { it.events.collect { event -> events += event } }
    }

    /** The e-sign screen wired to [viewModel] as Navigation.kt wires it. */
    private fun show(viewModel: ESignViewModel) = compose.setContent {
        val state by viewModel.uiState.collectAsState()
        ESignScreen(
            onAgreementClick = {}, onBackClick = {}, onSupportClick = {}, onSignClick = viewModel::onSignClick,
            isLoading = state.isLoading, errorMessage = state.errorMessage, onErrorDismiss = viewModel::clearError,
            signingUrl = state.signingUrl, onUrlRedirect = viewModel::onUrlRedirect,
            onSigningComplete = viewModel::onSigningCompleteConfirmed, onCancelSigning = viewModel::onCancelSigning,
        )
    }

    /** Taps Sign and returns the signing page's WebView once it has loaded the signing URL. */
    private fun sign(viewModel: ESignViewModel): WebView {
        compose.onNodeWithText("Sign").performClick()
        idleUntil(compose) { viewModel.uiState.value.signingUrl != null }
        // This is a depth-first search of the view tree that returns the first WebView found, or
        // null.
        fun View.webView(): WebView? = this as? WebView
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }
        // The WebView is an Android view inside the composed hierarchy, not a semantics node, so
        // it is found by starting from the compose root's view.
        val webView = (compose.onRoot().fetchSemanticsNode().root as ViewRootForTest).view.webView()!!
        // This confirms the page was pointed at the signing URL now held in the view model's
        // state.
        assertEquals(viewModel.uiState.value.signingUrl, shadowOf(webView).lastLoadedUrl)
        return webView
    }

    /** Submits the signing page's form ([action]) and reports the page it leads to, as the WebView would. */
    private fun finishPage(webView: WebView, action: String) {
        // The form goes to the URL the WebView last loaded, and submitPage returns the URL the
        // submission leads to.
        val next = submitPage(shadowOf(webView).lastLoadedUrl, "consent=yes&action=$action")
        // Starting that URL on the WebView's client lets the screen see the redirect as it would
        // in a real WebView.
        shadowOf(webView).webViewClient.onPageStarted(webView, next, null)
    }

    @Test
    fun signingOnThePageChecksTheSignedDocumentApprovesTheTaskAndMovesToFundsSent() {
        runBlocking { submittedApplication("9000000707"); acceptedOffer(); verifiedAccount() }
        val viewModel = listen(DefaultESignComponent(DefaultComponentContext(LifecycleRegistry()), {}, {}, {}).viewModel)
        show(viewModel)

        finishPage(sign(viewModel), "sign")
        idleUntil(compose) { events.isNotEmpty() }

        assertEquals(listOf(ESignEvent.GotoFundSent), events)
        // DISBURSED shows the approval reached the backend, not just that the event was emitted.
        assertEquals("DISBURSED", runBlocking { AppModule.applicationRepository.fetchApplicationStatus().getOrThrow().status })
    }

    @Test
    fun cancelLeavesThePageAndAnUnsignedAgreementShowsTheFailureAndCanBeSignedAgain() {
        runBlocking { submittedApplication("9000000708"); acceptedOffer(); verifiedAccount() }
        val viewModel = listen(DefaultESignComponent(DefaultComponentContext(LifecycleRegistry()), {}, {}, {}).viewModel)
        show(viewModel)

        sign(viewModel)
        // Cancel closes the signing page without an event, and the Sign button is shown again.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Sign").assertExists()

        finishPage(sign(viewModel), "decline")
        compose.onNodeWithText("I have signed").performClick()
        idleUntil(compose) { viewModel.uiState.value.errorMessage != null }
        compose.onNodeWithText("e sign failed plese try again").assertExists()

        // After that failure, Sign opens the page again and a real signature still leads to
        // GotoFundSent.
        finishPage(sign(viewModel), "sign")
        idleUntil(compose) { events.isNotEmpty() }
        assertEquals(listOf(ESignEvent.GotoFundSent), events)
    }

    @Test
    fun signingCountsOnlyWhenTheSignedDocumentSays200AndSuccessAndTheTaskIsApproved() {
        val repository = runBlocking { Fixture.repository("9000000710") }
        fun confirm(signedDocument: String, approval: String = """{"taskId":"task1"}"""): String? {
            // Responses are chosen by path: the signed-document check gets signedDocument, the
            // by-entity task lookup gets task1, and any other call, such as the approval, gets
            // approval.
            Fixture.answer = { path ->
                when {
                    "signed-document" in path -> 200 to signedDocument
                    "by-entity" in path -> 200 to """{"taskId":"task1"}"""
                    else -> 200 to approval
                }
            }
            events.clear()
            val viewModel = listen(ESignViewModel(repository))
            // The done URL is handed straight to the view model, without going through the screen
            // or a WebView.
            viewModel.onUrlRedirect("${StubServer.baseUrl}/esign/x/done?state=test")
            idleUntil { !viewModel.uiState.value.isLoading }
            // The result is "funds sent" only if GotoFundSent is the single event; otherwise it is
            // the error the view model shows.
            return if (events == listOf(ESignEvent.GotoFundSent)) "funds sent" else viewModel.uiState.value.errorMessage
        }

        // Only status_code 200 with message_code success passes. Pending with 200, or success with
        // 201, each gives the generic failure. A valid document whose approval returns an errorId
        // shows that response's message.
        assertEquals("funds sent", confirm("""{"status_code":"200","message_code":"success"}"""))
        assertEquals("e sign failed plese try again", confirm("""{"status_code":"200","message_code":"esign_pending"}"""))
        assertEquals("e sign failed plese try again", confirm("""{"status_code":"201","message_code":"success"}"""))
        assertEquals("Task task1 is already approved",
            confirm("""{"status_code":"200","message_code":"success"}""", """{"errorId":"DONE","message":"Task task1 is already approved"}"""))
    }
}
