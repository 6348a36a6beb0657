/*
 * Tests the screens for a disbursed loan: LoanDetailsScreen's figures and fetch error, repayment
 * through the Easebuzz checkout, document downloads, and the repaid-success and closed-loan
 * screens reached from the dashboard. Each test signs in a fresh number and gets a disbursed loan
 * from the stub server. Screens are hosted in paymentHost, so the checkout launcher is registered.
 * vm is shared by every screen within a test, and checkout plays the host's part in the
 * activity-result round trip with PWECheckoutActivity.
 */
package com.ixdaria.alpharupee.loan

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.easebuzz.payment.kit.PWECheckoutActivity
import com.ixdaria.alpharupee.core.NotificationMessage
import com.ixdaria.alpharupee.dashboard.DashboardScreen
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.disbursedLoan
import com.ixdaria.alpharupee.forgetFileProviderRoots
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.signIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LoanScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        StubServer.start()
        forgetFileProviderRoots()
    }

    /**
     * lazy creates the view model at first use inside a test, after start() has run.
     */
    private val vm by lazy { LoanDetailsViewModel() }
    /**
     * This date uses the same English "dd MMM yyyy" form the screens show for disbursement and
     * repayment dates.
     */
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    /** Lets the checkout the host started answer, and hands its result back. */
    private fun checkout(host: ComponentActivity) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The condition keeps the first activity started for result, since reading it from the
        // shadow takes it off the queue.
        idleUntil(compose) { shadowOf(host).nextStartedActivityForResult?.also { started = it } != null }
        val request = started!!.intent
        assertEquals(PWECheckoutActivity::class.java.name, request.component!!.className)
        // The access key must be 64 lowercase hex characters.
        assertTrue(request.getStringExtra("access_key")!!.matches(Regex("[0-9a-f]{64}")))
        // Creating the checkout from the request lets it set its result. That result code and
        // intent are then delivered to the host as if the checkout had finished.
        val answer = shadowOf(Robolectric.buildActivity(PWECheckoutActivity::class.java, request).create().get())
        shadowOf(host).receiveResult(request, answer.resultCode, answer.resultIntent)
    }

    @Test
    fun detailsShowTheLoansFiguresAndAccountOrTheFetchError() {
        val mobile = "9000000811"
        val id = runBlocking { signIn(mobile); disbursedLoan(mobile) }
        // loanId is Compose state, so changing it later recomposes the screen with the new id.
        var loanId by mutableStateOf("ALRPL0")
        paymentHost().setContent { LoanDetailsScreen(vm, loanId, {}, {}, { _, _ -> }) }
        idleUntil(compose) { !vm.uiState.value.isDetailLoading }
        // An account the user does not own shows the backend's message, and the figures stay at
        // "-".
        compose.onNodeWithText("No loan account ALRPL0 for this user").assertExists()
        assertEquals("ALRPL0" to "-", vm.uiState.value.let { it.loanId to it.outstandingAmount })

        loanId = id
        idleUntil(compose) { vm.uiState.value.status != "-" }
        // Among these, ₹8,500 is the ₹10,000 principal less the ₹1,500 fee.
        listOf("$id · Active", "₹10,100", "as of $today", "₹0", "₹10,000", today, "30 days", "547.50%", "1%", "₹1,500",
            "₹8,500", "HDFC Bank Ltd.", "•••• 7890", "Verified", "Pay ₹10,100").forEach { compose.onNodeWithText(it).assertExists() }
        // The name is expected in two places on the screen.
        compose.onAllNodesWithText("Rahul Kumar Sharma").assertCountEquals(2)
    }

    @Test
    fun repayOpensTheCheckoutShowsAnUnpaidAnswerAndReportsAPaidOne() {
        val mobile = "9000000812"
        val id = runBlocking { signIn(mobile); disbursedLoan(mobile) }
        // While paid is null the details screen shows; its pay callback sets paid and switches to
        // the success screen.
        var paid by mutableStateOf<Pair<String, String>?>(null)
        val host = paymentHost()
        host.setContent {
            paid?.let { (amount, txnId) -> LoanRepaidSuccessScreen(amount, txnId, {}, {}, {}) }
                ?: LoanDetailsScreen(vm, id, {}, {}, { amount, txnId -> paid = amount to txnId })
        }
        idleUntil(compose) { vm.uiState.value.status != "-" }

        compose.onNodeWithText("Pay ₹10,100").performScrollTo().performClick()
        checkout(host)
        // By default the checkout answers unpaid, so a payment error shows and OK dismisses it.
        idleUntil(compose) { vm.uiState.value.showPaymentError }
        compose.onNodeWithText("Payment failed").assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Payment failed").assertDoesNotExist()

        // answerPaid is static, so finally resets it; otherwise later tests would get paid
        // answers.
        PWECheckoutActivity.answerPaid = true
        try {
            compose.onNodeWithText("Pay ₹10,100").performScrollTo().performClick()
            checkout(host)
            idleUntil(compose) { paid != null }
        } finally {
            PWECheckoutActivity.answerPaid = false
        }
        val txnId = paid!!.second
        assertTrue(txnId.startsWith("ALRP_"))
        compose.onNodeWithText("₹10,100").assertExists()
        compose.onNodeWithText("Transaction ID: $txnId").assertExists()
        val loan = runBlocking { AppModule.applicationRepository.fetchSingleLoanDetails(id).getOrThrow() }
        // A closed loan with 10,100 repaid shows the paid answer was reported to the lender.
        assertTrue(loan.isClosed)
        assertEquals(10100.0, loan.totalRepaid!!, 0.0)
    }

    @Test
    fun documentsOpenAsPdfsAndAFailureShowsItsMessage() {
        val mobile = "9000000813"
        val id = runBlocking { signIn(mobile); disbursedLoan(mobile) }
        val messages = mutableListOf<String>()
        // The collector runs at once on Unconfined and assumes every notification here is a
        // Snackbar.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            AppModule.notificationService.notifications.collect { messages += (it as NotificationMessage.Snackbar).message }
        }
        vm.loadLoanDetails(id)
        idleUntil { !vm.uiState.value.isDetailLoading }

        // The downloads are called on the view model directly, and each still ends in a started
        // PDF viewer.
        vm.downloadSoa()
        assertPdfOpened(compose, "SOA_$id.pdf")
        vm.downloadLoanAgreement()
        assertPdfOpened(compose, "Agreement_$id.pdf")
        // While 10,100 is outstanding, the NOC request opens nothing and shows the backend's
        // message as a snackbar.
        vm.downloadNoc()
        idleUntil { messages.isNotEmpty() }
        assertEquals(listOf("Loan $id is not closed yet: Rs. 10,100.00 outstanding"), messages)

        // Repaying the full 10,100 closes the loan; reloading gives the last repayment's
        // transaction id that the receipt needs.
        runBlocking { repay(id, 10100.0) }
        vm.loadLoanDetails(id)
        idleUntil { vm.uiState.value.lastRepaymentTransactionId != null }
        vm.downloadPaymentReceipt()
        assertPdfOpened(compose, "Receipt_${vm.uiState.value.lastRepaymentTransactionId}.pdf")
        vm.downloadNoc()
        assertPdfOpened(compose, "NOC_$id.pdf")
        // The collector is cancelled so it stops adding to messages once the test ends.
        collector.cancel()
    }

    @Test
    fun repaidSuccessOpensReceiptAndNocThenDoneShowsTheRefreshedDashboardAndTheRepaidLoan() {
        val mobile = "9000000814"
        // The loan is repaid before any screen is shown, so the success, dashboard and closed
        // views all see it closed.
        val id = runBlocking { signIn(mobile); disbursedLoan(mobile).also { repay(it, 10100.0) } }
        vm.loadLoanDetails(id)
        idleUntil(compose) { vm.uiState.value.lastRepaymentTransactionId != null }
        val dashboard = DashboardViewModel()
        // screen is "success", "dashboard", or a loan id, which the dashboard's fifth callback
        // sets when a loan row is tapped.
        var screen by mutableStateOf("success")
        paymentHost().setContent {
            when (screen) {
                "success" -> LoanRepaidSuccessScreen("₹10,100", "ALRP_1", { dashboard.loadDashboardData(); screen = "dashboard" },
                    vm::downloadPaymentReceipt, vm::downloadNoc)
                "dashboard" -> DashboardScreen(dashboard, {}, {}, {}, { screen = it }, {}, {})
                else -> RepaidLoanDetailsScreen(vm, screen, {}, {})
            }
        }
        compose.onNodeWithText("Transaction ID: ALRP_1").assertExists()
        compose.onNodeWithText("View receipt").performClick()
        assertPdfOpened(compose, "Receipt_${vm.uiState.value.lastRepaymentTransactionId}.pdf")
        compose.onNodeWithText("Download NOC").performClick()
        assertPdfOpened(compose, "NOC_$id.pdf")

        // Done reloads the dashboard before switching to it, so the closed loan appears in
        // closedLoans.
        compose.onNodeWithText("Done").performClick()
        idleUntil(compose) { dashboard.uiState.value.closedLoans.isNotEmpty() }
        compose.onNodeWithText("Loans").performClick()
        // Keeping the old state lets the wait below detect that a new load started and finished.
        val before = vm.uiState.value
        compose.onNodeWithText("₹10,100").performScrollTo().performClick()
        idleUntil(compose) { vm.uiState.value.let { it !== before && !it.isDetailLoading } }
        compose.onNodeWithText("$id · Closed").assertExists()
        compose.onNodeWithText("Repaid on").assertExists()
        // The amount and today's date each appear twice on the closed loan's screen.
        compose.onAllNodesWithText("₹10,100").assertCountEquals(2)
        compose.onAllNodesWithText(today).assertCountEquals(2)
    }
}
