/*
 * Drives the account screen and the support screen under Robolectric against the stub server. The
 * first test signs a mobile in, saves Aadhaar and selfie widgets to its application, then hosts
 * AccountInfoScreen on OtpVerificationViewModel's state, with logout wired through three view
 * models and the account component as the app wires them. It checks the details shown, that Edit
 * fetches again from the server, and that logout ends the session, drops the cached application
 * and reaches the component's logout route. The second test switches between the two screens
 * through component callbacks and a Compose state flag.
 */
package com.ixdaria.alpharupee.account

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.ViewModels
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.DefaultAccountInfoComponent
import com.ixdaria.alpharupee.navigation.decompose.DefaultSupportComponent
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel
import com.ixdaria.alpharupee.SELFIE_PNG
import com.ixdaria.alpharupee.saveStages
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.viewmodel.AppViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountInfoTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val vms = ViewModels()

    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * A widget body holding only vendorData.displayFullName, the field the account screen shows as
     * the name; used to rename the applicant on the server without going through the view model.
     */
    private fun aadhaarName(name: String) = buildJsonObject { putJsonObject("vendorData") { put("displayFullName", name) } }

    @Test
    fun accountShowsNameEmailMobilePictureEditFetchesAgainLogoutClearsSessionAndCachedApplication() {
        val mobile = "9000000507"
        runBlocking { signIn(mobile) }
        // saveStages returns the application it caches after saving; its id lets the later rename
        // update that same application.
        val app = saveStages(WidgetIds.AADHAAR to """{"vendorData":{"displayFullName":"Asha Verma"}}""",
            WidgetIds.SELFIE to """{"liveCapture":{"selfie":{"vendorData":{"profileImageBase64":"$SELFIE_PNG"}}}}""")
        val otpVm = vms.make { OtpVerificationViewModel() }
        val appVm = vms.make { AppViewModel() }
        val createVm = vms.make { CreateAccountViewModel() }
        var loggedOut = false
        // The first callback is the logout route and only records that it ran; the support route
        // is not used in this test.
        val component = DefaultAccountInfoComponent(DefaultComponentContext(LifecycleRegistry()), { loggedOut = true }, {})
        compose.setContent {
            val state by otpVm.uiState.collectAsState()
            AccountInfoScreen(
                state = state.accountInfo,
                mobileNumber = state.mobileNumber,
                onBackClick = {},
                onLogoutClick = {
                    appVm.logout()
                    otpVm.resetOtp()
                    createVm.reset()
                    component.onLogout()
                },
                onSupportClick = { component.onSupport() },
                onEditClick = { otpVm.fetchAccountInfo() },
            )
        }
        // Name and picture come from a fetch, so the assertions wait until the view model holds
        // account info.
        idleUntil { otpVm.uiState.value.accountInfo != null }
        compose.onNodeWithText("Asha Verma").assertExists()
        // No e-mail was ever saved for this applicant, so the screen shows its empty placeholder.
        compose.onNodeWithText("E-mail: Not provided").assertExists()
        compose.onNodeWithText("Mobile: $mobile").assertExists()
        compose.onNodeWithContentDescription("Profile picture").assertExists()

        // The new name is written straight to the server, so it can only appear if Edit fetches
        // again rather than reusing the loaded state.
        runBlocking { AppModule.entityDataApi.saveWidget(WidgetIds.AADHAAR, app.id, aadhaarName("Asha R. Verma")) }
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        idleUntil { otpVm.uiState.value.accountInfo?.displayFullName == "Asha R. Verma" }
        compose.onNodeWithText("Asha R. Verma").assertExists()

        // Confirms the application is cached before logout, so the null after logout shows the
        // logout removed it.
        assertNotNull(runBlocking { AppModule.entityDataStore.get(mobile) })
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        // idleUntil lets any coroutine the logout starts run before the session and cache are
        // checked.
        idleUntil { runBlocking { !AppModule.sessionStore.isLoggedIn() } }
        assertNull(runBlocking { AppModule.entityDataStore.get(mobile) })
        assertNull(otpVm.uiState.value.accountInfo)
        assertTrue(loggedOut)
    }

    @Test
    fun supportOpensAndGoesBack() {
        // Compose state, so flipping it from a callback recomposes into the other screen.
        var support by mutableStateOf(false)
        val account = DefaultAccountInfoComponent(DefaultComponentContext(LifecycleRegistry()), {}, { support = true })
        val supportComponent = DefaultSupportComponent(DefaultComponentContext(LifecycleRegistry())) { support = false }
        compose.setContent {
            if (support) {
                SupportScreen(onBackClick = { supportComponent.onBack() })
            } else {
                // Null account info and an empty mobile; only the fifth argument, the support
                // callback, matters here.
                AccountInfoScreen(null, "", {}, {}, { account.onSupport() }, {})
            }
        }
        compose.onNodeWithText("Support").performClick()
        // The account screen's title disappears once the support flag is set.
        compose.onNodeWithText("Account").assertDoesNotExist()
        compose.onNodeWithText("Support").assertExists()

        // Back calls the support component's callback, which clears the flag and brings the
        // account screen back.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Account").assertExists()
    }
}
