/*
 * Tests PermissionsScreen with a real PermissionHandler wired to the test activity, and tests
 * PermissionRequestBridge on its own. Permission dialogs are answered by sending the activity,
 * through its shadow, the result intent the request contract reads back, so each test decides
 * which permissions are granted. The screen test goes from everything missing except location,
 * through a denial and then a camera grant, to submit and back. The bridge test checks that a
 * permission granted beforehand is not asked for but is still reported as granted.
 */
package com.ixdaria.alpharupee.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixdaria.alpharupee.credeau.PermissionRequestBridge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun eachItemShowsItsStatusAllowAccessRequestsTheUngrantedOnesAndSubmitAndBackContinue() {
        val activity = compose.activity
        // As MainActivity does: the handler checks with the activity and requests through its launcher.
        val handler = PermissionHandler().apply { setContext(activity) }
        handler.setLauncher(
            activity.activityResultRegistry.register("permissions", ActivityResultContracts.RequestMultiplePermissions()) {
                handler.handleResult(it)
            }
        )
        // Location is granted before the screen shows, so it starts as GRANTED and is never
        // requested.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val vm = PermissionsViewModel().apply { setPermissionHandler(handler) }
        var submitted = 0
        var back = 0
        compose.setContent {
            val state by vm.uiState.collectAsState()
            PermissionsScreen(state, { back++ }, { submitted++ }, {}, permissionsViewModel = vm, controller = null, accountInfo = null)
        }
        // Finds the item whose text contains the title and also shows the status name.
        fun status(title: String, status: PermissionStatus) =
            compose.onNode(hasText(title, substring = true) and hasText(status.name)).assertExists()
        status("Camera", PermissionStatus.REQUIRED)
        status("Location", PermissionStatus.GRANTED)
        status("SMS", PermissionStatus.OPTIONAL)

        // The host answers as the system does: both denied, then the camera granted.
        fun answer(vararg granted: String) {
            // Both requests ask for exactly camera and RECEIVE_SMS, in that order; location is
            // left out because it is already granted.
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS), request.requestedPermissions)
            // The grant is also set on the application, so later checks agree with the answer.
            shadowOf(activity.application).grantPermissions(*granted)
            // There is one result per requested name, so answer(CAMERA) gives GRANTED, DENIED.
            val results = IntArray(request.requestedPermissions.size) {
                if (request.requestedPermissions[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            // The answer is sent under the request-permissions key, with the names and results
            // extras that RequestMultiplePermissions reads back.
            shadowOf(activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results),
            )
            // Lets the screen recompose with the new statuses.
            compose.waitForIdle()
        }
        compose.onNodeWithText("Allow access").performClick()
        answer()
        status("Camera", PermissionStatus.REQUIRED)
        status("SMS", PermissionStatus.OPTIONAL)
        // With everything denied, the item statuses stay as they were and permissionsGranted is
        // false.
        assertEquals(false, vm.uiState.value.permissionsGranted)

        compose.onNodeWithText("Allow access").performClick()
        answer(Manifest.permission.CAMERA)
        status("Camera", PermissionStatus.GRANTED)
        status("Location", PermissionStatus.GRANTED)
        status("SMS", PermissionStatus.OPTIONAL)
        // SMS is still only OPTIONAL, so camera and location are enough for permissionsGranted.
        assertTrue(vm.uiState.value.permissionsGranted)

        compose.onNodeWithText("Submit").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        // Each action ran its callback exactly once.
        assertEquals(1, submitted)
        assertEquals(1, back)
    }

    @Test
    fun bridgeReportsPermissionsGrantedBeforeTheDialogAsGranted() {
        val started = Robolectric.buildActivity(ComponentActivity::class.java).create()
        // The bridge is registered while the activity is only created, before start and resume.
        PermissionRequestBridge.register(started.get())
        val activity = started.start().resume().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        var granted: List<String>? = null
        // Asks for location, which is already granted, and for camera.
        PermissionRequestBridge.request(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)) { g, _ -> granted = g }
        val request = shadowOf(activity).lastRequestedPermission
        // Only the missing camera permission reaches the dialog.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)),
        )
        // The callback lists the earlier grant first and then the one from the dialog.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA), granted)
    }
}
