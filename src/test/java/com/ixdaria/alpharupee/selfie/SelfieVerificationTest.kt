/*
 * Tests the selfie step for a signed-in user with saved PAN and Aadhaar stages. Pictures come from
 * the system camera, answered by the shadow activity with a solid-colour bitmap. A 60-pixel
 * picture fails the liveness check, a retake at 320 pixels passes, and Continue uploads it, saves
 * the selfie vendor data and emits one navigation event. A second test checks, under native
 * graphics, that rememberBitmapFromBytes gives null for bytes that are not an image.
 */
package com.ixdaria.alpharupee.selfie

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixdaria.alpharupee.collectIn
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.panStage
import com.ixdaria.alpharupee.saveStages
import com.ixdaria.alpharupee.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SelfieVerificationTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /** Takes a picture: Take selfie, then the system camera answers with a [size]-pixel square. */
    private fun takePicture(size: Int) {
        compose.onNodeWithText("Take selfie").performScrollTo().performClick()
        compose.waitForIdle()
        // The camera request must be an ACTION_IMAGE_CAPTURE intent started for a result.
        val camera = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 160, 120)) }
        // Without an output location, ACTION_IMAGE_CAPTURE returns its picture as a bitmap in the
        // data extra, which is the shape this answer takes.
        shadowOf(compose.activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", picture))
    }

    @Test
    fun selfieIsCheckedForLivenessRetakenUploadedAndSaved() {
        StubServer.start()
        runBlocking { signIn("9000000641") }
        // PAN and Aadhaar stage data are saved before the selfie screen opens.
        saveStages(WidgetIds.PAN to panStage("ABCPK1234F", "XXXXXXXX1234"), WidgetIds.AADHAAR to """{"vendorData":{"displayFullName":"Rahul Kumar Sharma"}}""")
        val vm = SelfieVerificationViewModel()
        // Collects every event the view model emits into a list, so the check below can compare
        // the exact list.
        val events = vm.events.collectIn(vm)
        // Continue hands the picture to onContinue under the file name selfie.jpg.
        compose.setContent { SelfieVerificationScreen(vm, onContinueClick = { vm.onContinue(it, "selfie.jpg") }, onBackClick = {}, onSupportClick = {}) }

        takePicture(60)
        // The liveness result comes back asynchronously, and an error marks the failed check.
        idleUntil { vm.uiState.value.error != null }
        compose.onNodeWithText("Liveness check failed", substring = true).performScrollTo().assertIsDisplayed()

        compose.onNodeWithText("Retake").performScrollTo().performClick()
        // Only the larger picture passes, although both are the same solid colour.
        takePicture(320)
        idleUntil { vm.uiState.value.isLive }
        compose.onNodeWithText("Liveness check passed").performScrollTo().assertIsDisplayed()
        compose.onNodeWithContentDescription("Your selfie").performScrollTo().assertIsDisplayed()

        compose.onNodeWithText("Continue").performScrollTo().performClick()
        idleUntil { events.isNotEmpty() }
        // Exactly one event is emitted, going on to BASIC_INFORMATION.
        assertEquals(listOf(SelfieEvent.Goto(AppStage.BASIC_INFORMATION)), events)
        val saved = runBlocking { AppModule.applicationRepository.selfieVendorData() }!!
        assertNotNull(saved.uploadedFileId)
        assertEquals("image/jpeg", saved.mimeType)
        // The one retake before the passing picture is counted.
        assertEquals(1, saved.retakeCount)
    }

    /** Bytes that are no picture give no bitmap, rather than failing the screen that shows them (real decoding: native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bytesThatAreNoPictureGiveNoBitmap() {
        // shown is set only after the decode call returns, so it proves composition carried on
        // rather than failing.
        var shown = false
        var bitmap: ImageBitmap? = null
        compose.setContent {
            bitmap = rememberBitmapFromBytes("not a picture".toByteArray())
            shown = true
        }
        compose.waitForIdle()
        assertTrue(shown)
        // The bytes decode to no bitmap, so null is what gets remembered.
        assertNull(bitmap)
    }
}
