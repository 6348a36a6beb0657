/*
 * Drives one Robolectric run of MainActivity from a cleared session through onboarding,
 * permissions, OTP sign-in, PAN, Aadhaar, selfie, form, offer, bank account, signing, disbursal,
 * repayment and logout. It ends with a second start and an expired token. StubServer answers the
 * app's requests, and its recorded SMS supplies the OTP. The helpers find nodes by visible text.
 * Results the app asks of other activities are answered through the activity's Robolectric shadow.
 * The taps follow the order of the screens, so a changed label or step stops the run at that
 * point.
 */
package com.ixdaria.alpharupee

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.easebuzz.payment.kit.PWECheckoutActivity
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.location.Location
import com.ixdaria.alpharupee.location.LocationProvider
import com.ixdaria.alpharupee.verification.AadhaarVerificationViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * The one mobile number used for sign-in, the SMS lookup and both stored sessions.
 */
private const val MOBILE = "9000001001"

/**
 * The whole journey through MainActivity against the stand-in server, as a user takes it: each
 * screen follows the one before. What each step does is its own part's test.
 */
@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    /**
     * An empty compose rule attaches to whatever activity ActivityScenario launches instead of
     * creating its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Kept so the test can close the first run before the second start.
     */
    private var app: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity

    /** Ends the app, so that none of its view models reacts to later tests' sessions. */
    @After
    fun close() {
        // app stays null if start() never ran, and then nothing is closed.
        app?.close()
    }

    /**
     * A substring match, so "Hi, " finds a greeting followed by a name. waitForIdle first lets
     * pending recompositions settle.
     */
    private fun shown(text: String): Boolean {
        compose.waitForIdle()
        return compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        idleUntil { shown(text) }
        // Only nodes with a scrollable ancestor are scrolled to, because performScrollTo fails
        // without one. onNodeWithText matches the exact text and needs a single matching node.
        compose.onNodeWithText(text).apply { if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo() }
            .performClick()
    }

    /**
     * Every toggleable node, such as a consent checkbox, is clicked once by index. The nodes are
     * fetched again for each index.
     */
    private fun tapToggles() = compose.onAllNodes(isToggleable()).fetchSemanticsNodes().indices
        .forEach { compose.onAllNodes(isToggleable())[it].performScrollTo().performClick() }

    /** Starts the app as its launcher does and lets Splash route. */
    private fun start() {
        // onActivity keeps the launched instance for later shadow calls.
        app = ActivityScenario.launch(MainActivity::class.java).apply { onActivity { activity = it } }
        // Advancing the main clock by 2 s passes the splash's 1.5 s delay, so its completion
        // callback has fired.
        compose.mainClock.advanceTimeBy(2_000)
    }

    /** The next activity that the app starts for a result, which the host then answers. */
    private fun started(): Intent {
        // The peek leaves the recorded intent in place, and the next line removes it, so each call
        // consumes one started activity.
        idleUntil { compose.waitForIdle(); shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun firstStartToLoanRepaymentLogoutSecondStartAndExpiredSession() {
        // The server starts and the session store is cleared before launch, so the app sees a
        // first run with onboarding unseen.
        StubServer.start()
        runBlocking { AppModule.sessionStore.clear(); AppModule.sessionStore.setHasSeenOnboarding(false) }
        start()
        // A fixed position, so Use current location on the form gets the same coordinates on every
        // run.
        AppModule.locationProvider = object : LocationProvider {
            override suspend fun getCurrentLocation() = Location(12.9784, 77.6408)
        }

        tap("Continue")
        tap("Allow access")
        // Consumes the permission request's launch, so the next started() sees the following
        // activity.
        started() // the system's dialog: the user allows all
        val request = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow application makes later permission checks pass. The all-zero
        // array that follows reports PERMISSION_GRANTED, which is 0, for each permission.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        tap("Submit")

        idleUntil { shown("Get OTP") }
        compose.onNode(hasSetTextAction()).performTextInput(MOBILE)
        // The sign-in consent toggles must be on before Get OTP.
        tapToggles()
        tap("Get OTP")
        idleUntil { shown("Sent to") }
        // The first six-digit run in the last SMS sent to MOBILE is entered as the OTP.
        compose.onNode(hasSetTextAction()).performTextReplacement(Regex("\\d{6}").find(StubServer.lastSms(MOBILE)!!)!!.value)
        tap("Verify")

        tap("Apply now")
        idleUntil { shown("PAN number") }
        compose.onNode(hasSetTextAction()).performTextInput("ABCPK1234F")
        tap("Verify")
        // The test waits for the fetched holder's name before tapping Continue.
        idleUntil { shown("RAHUL KUMAR SHARMA") }
        tap("Continue")

        idleUntil { shown("Verify with DigiLocker") }
        tapToggles()
        tap("Verify with DigiLocker")
        // The view model is read from the activity's store so the test can wait for the client id
        // it receives.
        val aadhaar = ViewModelProvider(activity)[AadhaarVerificationViewModel::class.java]
        idleUntil { aadhaar.uiState.value.digiboostClientId != null }
        // The consent form fields for that client id are submitted before the SDK's result is
        // delivered.
        submitPage("${StubServer.baseUrl}/digilocker/${aadhaar.uiState.value.digiboostClientId}", "aadhaar=234567891234&consent=yes&action=allow")
        // The SDK answers (through its wrapper activity) as AadhaarVerificationTest shows.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, Intent().putExtra("signedResponse",
            """{"status_code":200,"error":"","data":{"client_id":"successfully shared the document"}}"""))
        idleUntil { shown("Rahul Kumar Sharma") }
        tap("Continue")

        tap("Take selfie")
        // A plain 320×320 bitmap of one colour is returned in the "data" extra, where
        // TakePicturePreview looks for its bitmap.
        val picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 160, 120)) }
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, Intent().putExtra("data", picture))
        idleUntil { shown("Liveness check passed") }
        tap("Continue")

        idleUntil { shown("Submit application") }
        // Each dropdown is opened by its "Choose" content description, and one option is picked.
        listOf("Employment type" to "Salaried", "Income mode" to "Bank transfer", "Politically exposed person" to "No",
            "Loan purpose" to "Medical", "Relationship" to "Father").forEach { (label, option) ->
            compose.onNodeWithContentDescription("Choose $label").performScrollTo().performClick()
            compose.onNodeWithText(option).performClick()
        }
        // Text fields are found by their label and scrolled into view before typing.
        listOf("Monthly income (₹)" to "25000", "Address" to "12, CMH Road, Indiranagar", "Full name" to "Suresh Sharma",
            "Mobile number" to "9876543210").forEach { (label, text) ->
            compose.onNodeWithText(label).performScrollTo().performTextInput(text)
        }
        compose.onNodeWithContentDescription("Use current location").performScrollTo().performClick()
        // The PIN code filled in from the fixed location must appear before submission.
        idleUntil { shown("560038") }
        tapToggles()
        tap("Submit application")

        idleUntil { shown("₹7,500") }
        tap("Accept & continue")

        idleUntil { shown("IFSC code") }
        // performTextReplacement sets each field to an exact value. The same number goes into both
        // account fields.
        compose.onNodeWithText("Account number").performTextReplacement("50100234567890")
        compose.onNodeWithText("Confirm account number").performTextReplacement("50100234567890")
        compose.onNodeWithText("IFSC code").performTextReplacement("HDFC0001234")
        tapToggles()
        tap("Verify account")
        idleUntil { shown("Your account is verified") }
        tap("Continue")

        tap("Sign")
        // A depth-first search of the view tree for the first WebView, because the signing page
        // lives in a classic view.
        fun View.webView(): WebView? = this as? WebView
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }
        idleUntil { compose.waitForIdle(); activity.window.decorView.webView() != null }
        val page = activity.window.decorView.webView()!!
        // The consent form is submitted against the last loaded URL, and the URL that submitPage
        // returns is handed to the client's onPageStarted.
        shadowOf(page).webViewClient.onPageStarted(page, submitPage(shadowOf(page).lastLoadedUrl, "consent=yes&action=sign"), null)

        idleUntil { shown("Funds sent") }
        tap("Go to dashboard")
        idleUntil { shown("Active") }
        tap("Loans")
        tap("Pay now")
        idleUntil { shown("Outstanding") }
        // The pay button's text starts with "Pay ₹" followed by an amount, so a substring match
        // finds it.
        compose.onNodeWithText("Pay ₹", substring = true).performScrollTo().performClick()
        val checkout = started()
        // The checkout activity is created from the app's own intent. The result it sets is passed
        // back to the app as the answer.
        val unpaid = shadowOf(Robolectric.buildActivity(PWECheckoutActivity::class.java, checkout).create().get())
        shadowOf(activity).receiveResult(checkout, unpaid.resultCode, unpaid.resultIntent)
        tap("OK")

        // Back from the payment result leads to the dashboard, recognised by its greeting.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { shown("Hi, ") }
        compose.onNodeWithContentDescription("Profile").performClick()
        tap("Logout")
        idleUntil { shown("Get OTP") }

        // A second start with a stored session goes straight to the dashboard.
        app!!.close()
        // The session is stored directly before the second launch, so the sign-in screens are
        // skipped.
        runBlocking { signIn(MOBILE) }
        start()
        idleUntil { shown("Active") }

        // A token the server no longer takes: the next request (the account info fetched for it)
        // sends the user back to sign-in.
        runBlocking { AppModule.sessionStore.setSession(MOBILE, "expired-token") }
        // The message and the sign-in screen must both be showing in the same check.
        idleUntil { shown("Session expired. Please login again.") && shown("Get OTP") }
    }
}
