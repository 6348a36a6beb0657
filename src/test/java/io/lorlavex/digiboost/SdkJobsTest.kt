package io.lorlavex.digiboost

import android.app.Activity
import android.content.Intent
import io.lorlavex.digiboost.ui.activity.InitSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {

    private fun start(token: String?, env: String?) = Robolectric.buildActivity(
        InitSdk::class.java,
        Intent().putExtra("token", token).putExtra("env", env)
    ).setup()

    private fun result(activity: Activity): JSONObject {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("signedResponse")!!)
    }

    @Test
    fun startWithoutTokenAnswers401AtOnce() {
        val activity = start(null, "PREPROD").get()
        ShadowLooper.idleMainLooper()
        val json = result(activity)
        assertEquals(401, json.getInt("status_code"))
        assertEquals("Token and env must be not null", json.getString("message"))
    }
}
