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
import io.lorlavex.digiboost.utils.SharedPrefs
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The rules under the SDK's web view and completion screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {

    @Before
    fun setUp() = SdkHost.prepare()

    @Test
    fun otpWithoutAFreeStandingNumberIsFourToSixDigitsWithinAWordOrNone() {
        val activity = startToWebView(openSession().getString("token"))
        val filled = { shadowOf(webView(activity)).lastEvaluatedJavascript }

        receiveSms(activity, "DigiLocker code:A482913B")
        assertEquals("javascript:fillOTP('482913')", filled())
        receiveSms(activity, "Your DigiLocker account was opened.")
        assertEquals("javascript:fillOTP('482913')", filled())
    }

    @Test
    fun aStoredRetryCountAboveTheMaximumRejectsAtTheFirstFailure() {
        SharedPrefs.saveUsedCount(ApplicationProvider.getApplicationContext(), 5)
        val session = openSession()
        val activity = startToWebView(session.getString("token"))
        pageFinished(activity, submitPage(session.getString("url"), "action=deny"))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        idleUntil { activity.isFinishing }
        assertEquals(403, result(activity).getInt("status_code"))
    }
}
