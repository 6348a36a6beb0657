/*
 * Robolectric tests of narrower rules under the SDK: how an OTP is pulled out of SMS text, how the
 * usable screen height is worked out from the display and the bar heights, and how a retry count
 * already stored above the limit ends the flow at the first denied completion. Each test starts
 * from SdkHost.prepare.
 */
package io.lorlavex.digiboost

import androidx.test.core.app.ApplicationProvider
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.submitPage
import io.lorlavex.digiboost.SdkHost.openSession
import io.lorlavex.digiboost.SdkHost.pageFinished
import io.lorlavex.digiboost.SdkHost.receiveSms
import io.lorlavex.digiboost.SdkHost.result
import io.lorlavex.digiboost.SdkHost.startToWebView
import io.lorlavex.digiboost.SdkHost.webView
import io.lorlavex.digiboost.utils.ScreenUtils
import io.lorlavex.digiboost.utils.SharedPrefs
import io.lorlavex.digiboost.utils.sms_utility.SMSHelperUtil
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLooper

/** The rules under the SDK's web view and completion screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {

    @Before
    fun setUp() = SdkHost.prepare()

    @Test
    fun otpWithoutAFreeStandingNumberIsFourToSixDigitsWithinAWordOrNone() {
        val activity = startToWebView(openSession().getString("token"))
        // Reads the last JavaScript run in the web view, so a message that yields no OTP leaves
        // the earlier value in place.
        val filled = { shadowOf(webView(activity)).lastEvaluatedJavascript }

        // With no free-standing number, the digits inside the word are taken: A482913B gives
        // 482913. The next message has no digits and runs no new call, so the value read stays the
        // same.
        receiveSms(activity, "DigiLocker code:A482913B")
        assertEquals("javascript:fillOTP('482913')", filled())
        receiveSms(activity, "Your DigiLocker account was opened.")
        assertEquals("javascript:fillOTP('482913')", filled())
    }

    @Test
    fun aFiveDigitOtpWinsOverAYearInTheSameMessage() {
        // Both 48213 and 2024 could be read as codes; the five-digit 48213 must win over the
        // four-digit year.
        assertEquals("48213", SMSHelperUtil.extractOTP("48213 is your DigiLocker code. (c) 2024 DigiLocker"))
    }

    @Test
    fun usableHeightTakesEachBarOffTheWholeDisplayOnce() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val bars = ScreenUtils.getStatusBarHeight(context) + ScreenUtils.getNavigationBarHeight(context)
        // the app's window, as Display.getMetrics gives it, already leaves out the navigation bar
        shadowOf(ShadowDisplay.getDefaultDisplay()).apply {
            setRealHeight(2400)
            setHeight(2400 - ScreenUtils.getNavigationBarHeight(context))
        }
        // Example: with a real height of 2400, the expected value is 2400 less the status bar and
        // the navigation bar, each taken off once. This holds even though the window height set
        // above already leaves out the navigation bar.
        assertEquals(2400 - bars, ScreenUtils.getUsableScreenHeight(context))
    }

    @Test
    fun aStoredRetryCountAboveTheMaximumRejectsAtTheFirstFailure() {
        // Stores a used count of 5 before the session starts, so the very first denied form must
        // finish the activity with status_code 403.
        SharedPrefs.saveUsedCount(ApplicationProvider.getApplicationContext(), 5)
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        pageFinished(activity, submitPage(session.getString("url"), "action=deny"))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        idleUntil { activity.isFinishing }
        assertEquals(403, result(activity).getInt("status_code"))
    }
}
