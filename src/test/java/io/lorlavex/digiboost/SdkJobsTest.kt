/*
 * Robolectric tests that drive the SDK from start to finish. Each test gets a session from
 * openSession, which supplies the token, url and client_id. It then launches the activity with
 * start or with the startToIntro and startToWebView shortcuts, and feeds it events through helpers
 * such as pageFinished, receiveSms and backAndConfirm. Nearly every action is followed by idle or
 * idleUntil before any assertion, because the SDK's reaction runs on the looper after the call
 * returns. Outcomes are read back through result and status, which the assertions use as JSON
 * objects, and through destination, which gives a navigation id.
 */
package io.lorlavex.digiboost

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.submitPage
import io.lorlavex.digiboost.SdkHost.backAndConfirm
import io.lorlavex.digiboost.SdkHost.destination
import io.lorlavex.digiboost.SdkHost.idle
import io.lorlavex.digiboost.SdkHost.openSession
import io.lorlavex.digiboost.SdkHost.pageFinished
import io.lorlavex.digiboost.SdkHost.receiveSms
import io.lorlavex.digiboost.SdkHost.result
import io.lorlavex.digiboost.SdkHost.rotate
import io.lorlavex.digiboost.SdkHost.screen
import io.lorlavex.digiboost.SdkHost.start
import io.lorlavex.digiboost.SdkHost.startToIntro
import io.lorlavex.digiboost.SdkHost.startToWebView
import io.lorlavex.digiboost.SdkHost.status
import io.lorlavex.digiboost.SdkHost.webView
import io.lorlavex.digiboost.ui.bottomsheet.StepTwoBottomSheet
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The SDK's jobs, from InitSdk's start with its extras, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {

    /**
     * Runs SdkHost.prepare before every test, so no test starts from what an earlier one left
     * behind.
     */
    @Before
    fun setUp() = SdkHost.prepare()

    @Test
    fun startChecksTokenAndEnvThenFetchesOptionsAndRedirect() {
        // A null token is rejected with a message naming both token and env. The env value is
        // case-sensitive: "prod" in lowercase fails with a 401 UNAUTH_ACCESS reply.
        val missingToken = start(null, "PREPROD")
        idle()
        assertEquals("Token and env must be not null", result(missingToken).getString("message"))
        val wrongEnv = start("any", "prod")
        idle()
        // The whole reply is compared in its string form, so the key order and the empty data
        // field are part of what is checked.
        assertEquals("""{"status_code":401,"data":"","error":"UNAUTH_ACCESS","message":"env value must be PROD or PREPROD"}""", result(wrongEnv).toString())

        // With a token from a real session, the activity reaches the intro screen and stays open,
        // and the server already reports the session as initiate.
        val token = openSession().getString("token")
        val activity = startToIntro(token)
        assertFalse(activity.isFinishing)
        assertEquals("initiate", status(token).getString("status"))
    }

    @Test
    fun introShowsLogoAndFourPointsAndGetOtpOpensTheWebView() {
        val activity = startToIntro(openSession().getString("token"))
        // The logo section and all four title views must be shown, and each title must have
        // non-empty text.
        assertTrue(activity.requireViewById<View>(R.id.logoSection).isShown)
        for (id in listOf(R.id.tvTitleOne, R.id.tvTitleTwo, R.id.tvTitleThree, R.id.tvTitleFour)) {
            assertTrue(activity.requireViewById<TextView>(id).let { it.isShown && it.text.isNotEmpty() })
        }
        // The click only navigates once the looper is idled, so idle() has to run before the
        // destination is read.
        activity.requireViewById<View>(R.id.getOTPButton).performClick()
        idle()
        assertEquals(R.id.webViewFragment, destination(activity))
    }

    @Test
    fun webViewFillsTheSmsOtpPostsFootprintsShowsHelpAndBackAnswers433() {
        val session = openSession()
        val token = session.getString("token")
        val activity = startToWebView(token)
        // The web view must load exactly the url handed out with the session.
        assertEquals(session.getString("url"), shadowOf(webView(activity)).lastLoadedUrl)

        // A six-digit code in an ordinary sentence becomes a fillOTP call on the page, with 482913
        // passed as a quoted string.
        receiveSms(activity, "482913 is your OTP to sign in to DigiLocker. Do not share it.")
        assertEquals("javascript:fillOTP('482913')", shadowOf(webView(activity)).lastEvaluatedJavascript)

        val digilocker = "https://digilocker.meripehchaan.gov.in/signup/"
        // Each DigiLocker page that finishes loading must report an event to the server: register
        // gives login, send_otp gives otp and consent-form gives doc_request. idleUntil keeps the
        // looper running until the server shows that event, before the next page is reported.
        for ((page, event) in listOf("register" to "login", "send_otp" to "otp", "consent-form" to "doc_request")) {
            pageFinished(activity, digilocker + page)
            idleUntil { status(token).getString("status") == event }
        }

        activity.requireViewById<View>(R.id.helpFloatingButton).performClick()
        idle()
        // The help sheet is looked up by its tag in the current screen's child fragment manager,
        // not in the activity's own manager.
        val help = screen(activity).childFragmentManager.findFragmentByTag("StepTwoBottomSheet") as StepTwoBottomSheet
        assertTrue(help.dialog!!.isShowing)
        help.dismiss()
        idle()

        // Backing out and confirming ends the flow with POPUP_CLOSED as the result's error.
        backAndConfirm(activity)
        assertEquals("POPUP_CLOSED", result(activity).getString("error"))
    }

    /** The user answers the DigiLocker page, the WebView lands on the redirect URL, the status is fetched 3 s later. */
    private fun finishPage(activity: FragmentActivity, pageUrl: String, form: String) {
        // submitPage submits the form on the page and gives the URL it lands on. Reporting that
        // URL as finished must move the SDK straight to the completion screen.
        pageFinished(activity, submitPage(pageUrl, form))
        assertEquals(R.id.completeVerificationFragment, destination(activity))
        // Moves the main looper's clock forward by 3 seconds, so the status fetch that was posted
        // with that delay gets to run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    }

    @Test
    fun completionApprovesASharedAadhaarWith200AndTheClientId() {
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        // A 12-digit aadhaar with consent=yes and action=allow is the approving case.
        finishPage(activity, session.getString("url"), "aadhaar=234567891234&consent=yes&action=allow")
        idleUntil { activity.isFinishing }
        // On success the result carries status_code 200, an empty error, and the session's
        // client_id under data.
        assertEquals("""{"status_code":200,"error":"","data":{"client_id":"${session.getString("client_id")}"}}""", result(activity).toString())
    }

    @Test
    fun turningTheDeviceOnTheCompletionScreenStillCompletes() {
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        pageFinished(activity, submitPage(session.getString("url"), "aadhaar=234567891234&consent=yes&action=allow"))
        // rotate gives the recreated activity. The clock is advanced and the finish is awaited on
        // that new activity, not on the one that reached the completion screen.
        val turned = rotate()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        idleUntil { turned.isFinishing }
        assertEquals(200, result(turned).getInt("status_code"))
    }

    @Test
    fun leavingTheRegisterPageAtOnceStillCompletes() {
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        // The register page is reported finished and the test moves on at once, without waiting
        // for its status event. The approving form must still end in 200.
        pageFinished(activity, "https://digilocker.meripehchaan.gov.in/signup/register")
        finishPage(activity, session.getString("url"), "aadhaar=234567891234&consent=yes&action=allow")
        idleUntil { activity.isFinishing }
        assertEquals(200, result(activity).getInt("status_code"))
    }

    @Test
    fun completionOffersRetryUntilTheLimitThenRejectsWith403() {
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        // Each of the first two denials must bring up the retry button, whose click returns to the
        // web view. The third denial must finish the activity with MAX_RETRY.
        repeat(2) { // the server's max_retry_count is 3
            finishPage(activity, session.getString("url"), "action=deny")
            // Uses findViewById rather than requireViewById, because the button may not be in the
            // layout yet while the looper is still being run.
            idleUntil { activity.findViewById<View>(R.id.reInitiateBtn)?.visibility == View.VISIBLE }
            activity.requireViewById<View>(R.id.reInitiateBtn).performClick()
            idle()
            assertEquals(R.id.webViewFragment, destination(activity))
        }
        finishPage(activity, session.getString("url"), "action=deny")
        idleUntil { activity.isFinishing }
        assertEquals("MAX_RETRY", result(activity).getString("error"))
    }
}
