package io.lorlavex.digiboost

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.signIn
import io.lorlavex.digiboost.ui.activity.InitSdk
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.StubServer

/**
 * What the host does around the SDK in these tests: the app's backend opening an SDK session on the
 * stand-in server, the start of InitSdk, the user's taps, the WebView's page callbacks and the
 * device's SMS User Consent.
 */
object SdkHost {
    private var mobiles = 9_100_000_000L

    private fun http(method: String, path: String, body: String? = null, header: Pair<String, String>? = null): HttpURLConnection =
        (URL(StubServer.start() + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            instanceFollowRedirects = false
            header?.let { setRequestProperty(it.first, it.second) }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
            }
        }

    private fun json(c: HttpURLConnection) = JSONObject(c.inputStream.bufferedReader().readText())

    /** Signs a new user in, saves an application and initiates DigiLocker, as the app's backend calls go: {client_id, token, url}. */
    fun openSession(): JSONObject {
        val mobile = (++mobiles).toString()
        val auth = "X-Auth-Token" to runBlocking { signIn(mobile) }
        val app = json(http("POST", "/api/entity-data/save/v2?widgetId=6a0adb5f695b5fca78263176", "{}", auth))
        val path = "/api/external/digilocker/initiate/LOAN-APPLICATION/" + app.getString("entityTypeValue")
        return json(http("POST", path, "{}", auth)).getJSONObject("initializeData")
    }

    /** The SDK service's status of the session, as the SDK itself reads it. */
    fun status(token: String): JSONObject =
        json(http("GET", "/digiboost/preprod/api/v1/digilocker/status", header = "Authorization" to "Bearer $token")).getJSONObject("data")

    /** The server is up and the device plays any sound it is given. */
    fun prepare() {
        StubServer.start()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private lateinit var started: ActivityController<InitSdk>

    fun start(token: String?, env: String?): FragmentActivity =
        Robolectric.buildActivity(InitSdk::class.java, Intent().putExtra("token", token).putExtra("env", env)).also { started = it }.setup().get()

    /** The device turns: the last started InitSdk is made again, as a configuration change does. */
    fun rotate(): FragmentActivity = started.recreate().get().also { idle() }

    fun startToIntro(token: String) = start(token, "PREPROD").also { activity ->
        idleUntil { destination(activity) == R.id.stepOneFragment }
    }

    fun startToWebView(token: String) = startToIntro(token).also { activity ->
        activity.requireViewById<View>(R.id.getOTPButton).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun destination(activity: FragmentActivity) = activity.findNavController(R.id.fragment_host).currentDestination?.id

    fun screen(activity: FragmentActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_host) as NavHostFragment).childFragmentManager.fragments.last()

    fun webView(activity: Activity): WebView = activity.requireViewById(R.id.webView)

    /** The WebView reports a page finished loading. */
    fun pageFinished(activity: Activity, url: String) {
        val web = webView(activity)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        idle()
    }

    /** An SMS arrives, SMS User Consent asks the user, the user allows it. */
    fun receiveSms(activity: Activity, message: String) {
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")))
        idle()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        idle()
    }

    /** Back, then "Yes" on the warning. */
    fun backAndConfirm(activity: FragmentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The SDK's answer: RESULT_OK with the JSON under "signedResponse". */
    fun result(activity: Activity): JSONObject {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("signedResponse")!!)
    }
}
