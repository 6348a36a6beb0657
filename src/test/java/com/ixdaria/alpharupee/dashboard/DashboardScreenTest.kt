/*
 * Tests the dashboard's home, loans and account tabs and its application status against the stub
 * server. Each test signs in a distinct mobile number and uses helpers such as saveKyc,
 * submitApplication, disbursedLoan and repay to set up the application or loans. It then renders
 * DashboardScreen, or calls reload when it checks only the view model. The screen's callback
 * lambdas record what the user opened.
 */
package com.ixdaria.alpharupee.dashboard

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.disbursedLoan
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.loan.repay
import com.ixdaria.alpharupee.saveKyc
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.submitApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * Lazy, so the view model is built on first use, after the test has signed in.
     */
    private val vm by lazy { DashboardViewModel() }

    private fun reload() {
        val before = vm.uiState.value
        vm.loadDashboardData()
        // Waits for a state object other than the one before that isn't loading; the old state may
        // already be non-loading, so checking isLoading alone could pass before the reload.
        idleUntil(compose) { vm.uiState.value.let { it !== before && !it.isLoading } }
    }

    @Test
    fun homeOffersApplyThenShowsTheApplicationCardAndResumesAtItsStage() {
        val mobile = "9000000801"
        runBlocking { signIn(mobile) }
        var applied = 0
        var resumedAt: AppStage? = null
        // Lambdas record taps: the first counts Apply now clicks, the second keeps the stage
        // passed on resume.
        compose.setContent { DashboardScreen(vm, { applied++ }, { resumedAt = it }, {}, {}, {}, {}) }
        idleUntil(compose) { vm.uiState.value.let { it.hasLoadedLoans && !it.isLoading } }

        compose.onNodeWithText("Apply now").performClick()
        assertEquals(1, applied)

        runBlocking { saveKyc(mobile); submitApplication(40_000) }
        reload()

        // The application reference shown on the card is the entity's entityTypeValue.
        val reference = runBlocking { AppModule.applicationRepository.currentEntity()!!.entityTypeValue!! }
        // Today's date in UTC, formatted as "dd MMM yyyy" in English, to match the card's date.
        val today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
        listOf("Approved", "₹12000", today, reference).forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Resume: Loan Offer").performScrollTo().performClick()
        assertEquals(AppStage.LOAN_OFFER, resumedAt)
    }

    @Test
    fun loansShowActiveAndClosedLoansAndTheOverdueBanner() {
        val mobile = "9000000802"
        val (closed, active) = runBlocking {
            signIn(mobile)
            // The first loan is repaid 10100 and becomes closed; a new application then allows a
            // second loan, disbursed 35 days ago with 1000 repaid.
            val closed = disbursedLoan(mobile).also { repay(it, 10100.0) }
            AppModule.applicationRepository.startNewApplication()
            closed to disbursedLoan(mobile, daysAgo = 35).also { repay(it, 1000.0) }
        }
        var opened: String? = null
        var openedRepaid: String? = null
        compose.setContent { DashboardScreen(vm, {}, {}, { opened = it }, { openedRepaid = it }, {}, {}) }
        idleUntil(compose) { vm.uiState.value.let { it.hasLoadedLoans && !it.isLoading } }

        listOf("Active", "₹10000").forEach { compose.onNodeWithText(it).assertExists() }
        // The overdue banner for the active loan shows ₹ 12,500.00 due, 5 days past due.
        compose.onNodeWithText("₹ 12,500.00 due, 5 days past due").assertExists()
        compose.onNodeWithText("Pay overdue").performClick()
        assertEquals(active, opened)

        compose.onNodeWithText("Loans").performClick()
        listOf("₹12,500", "5 days ago", "₹1,000 of ₹13,000").forEach { compose.onNodeWithText(it).assertExists() }
        // Progress is repaid over total: 1000 / 13000 ≈ 0.0769.
        assertEquals(1000f / 13000f, vm.uiState.value.activeLoans.single().progress, 1e-4f)
        // The closed loan is listed by its repaid amount; clicking it passes that loan's id to the
        // repaid callback.
        compose.onNodeWithText("₹10,100").performScrollTo().performClick()
        assertEquals(closed, openedRepaid)
    }

    @Test
    fun accountTabShowsTheMemberOpensAccountInfoAndLogsOut() {
        val mobile = "9000000803"
        runBlocking { signIn(mobile); saveKyc(mobile) }
        var profileOpened = 0
        compose.setContent { DashboardScreen(vm, {}, {}, {}, {}, {}, { profileOpened++ }) }
        idleUntil(compose) { vm.uiState.value.let { it.hasLoadedLoans && !it.isLoading } }

        compose.onNodeWithText("Account").performClick()
        val customerId = vm.uiState.value.customerId
        listOf("Rahul Kumar Sharma", "+91 $mobile", customerId, "12, CMH Road, Indiranagar, Bengaluru, Karnataka 560038",
            "ABCPK1234F", "XXXX XXXX 1234").forEach { compose.onNodeWithText(it).assertExists() }
        // Customer ids start with "ALRP".
        assertEquals("ALRP", customerId.take(4))
        compose.onNodeWithContentDescription("Profile photo").assertExists()

        compose.onNodeWithContentDescription("Profile").performClick()
        assertEquals(1, profileOpened)

        compose.onNodeWithText("Logout").performScrollTo().performClick()
        // Logout clears the session token and the entity stored for this mobile number.
        idleUntil(compose) { AppModule.sessionStore.getToken() == null }
        assertNull(runBlocking { AppModule.entityDataStore.get(mobile) })
    }

    @Test
    fun statusFollowsTheApplicationsProgressAndTheCreditDecision() {
        val mobile = "9000000804"
        runBlocking { signIn(mobile) }
        reload()
        // Before any KYC the status is NONE and there is no customer id.
        assertEquals(ApplicationDisplayStatus.NONE, vm.uiState.value.applicationStatus)
        assertEquals("", vm.uiState.value.customerId)

        runBlocking { saveKyc(mobile) }
        reload()
        assertEquals(ApplicationDisplayStatus.IN_PROGRESS, vm.uiState.value.applicationStatus)
        // After KYC the application is in progress and resumes at basic information.
        assertEquals(AppStage.BASIC_INFORMATION, vm.uiState.value.resumeStage)

        runBlocking { submitApplication(10_000) }
        reload()
        // Submitting for 10_000 comes back rejected by the credit decision, with server status
        // BRE_REJECTED and KYC not marked verified.
        assertEquals(ApplicationDisplayStatus.REJECTED, vm.uiState.value.applicationStatus)
        assertEquals("BRE_REJECTED", vm.uiState.value.applicationServerStatus)
        assertFalse(vm.uiState.value.isKycVerified)
    }
}
