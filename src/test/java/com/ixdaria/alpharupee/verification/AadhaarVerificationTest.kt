/*
 * Tests the Aadhaar step of the application under Robolectric: the DigiLocker path through the SDK
 * and its wrapper activity, the check of the shared Aadhaar against the PAN, the save on Continue,
 * the OVSE polling path and the SDK's own launch. Most tests sign a mobile in, save a PAN stage
 * and build an AadhaarVerificationViewModel. They then drive it through a Compose screen or by
 * direct calls, and wait on its uiState with idleUntil. The Aadhaar has to be shared on the
 * DigiLocker page after the view model holds its digiboostClientId and before the SDK's JSON is
 * fed to onDigiboostSdkSuccess.
 */
package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.Fixture
import com.ixdaria.alpharupee.collectIn
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.panStage
import com.ixdaria.alpharupee.saveStages
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.submitPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** What the SDK answers its host when the user has shared the Aadhaar. */
private const val SDK_OK = """{"status_code":200,"error":"","data":{"client_id":"successfully shared the document"}}"""

/** The user's part on the DigiLocker page of session [clientId]: shares [aadhaar] with consent. */
private fun shareOnDigiLockerPage(clientId: String, aadhaar: String) =
    submitPage("${StubServer.baseUrl}/digilocker/$clientId", "aadhaar=$aadhaar&consent=yes&action=allow")

@RunWith(RobolectricTestRunner::class)
class AadhaarVerificationTest {
    // The rule's ComponentActivity hosts the screens under test. The first test inspects the
    // activities it starts, and the last test passes it to the SDK as its context.
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() {
        // Runs before every test, so the server is up before any sign-in or any DigiLocker page is
        // submitted.
        StubServer.start()
    }

    /** Signs [mobile] in with [pan] saved, opens a DigiLocker session and, if given, shares [aadhaar] on its page. */
    private fun session(mobile: String, pan: String, aadhaar: String?): AadhaarVerificationViewModel {
        // signIn suspends, so runBlocking waits until the mobile is signed in before the PAN stage
        // is saved under it.
        runBlocking { signIn(mobile) }
        // The saved PAN stage is what the shared Aadhaar is checked against. A stage built with no
        // linked Aadhaar accepts any Aadhaar, as the second test shows.
        saveStages(WidgetIds.PAN to pan)
        val vm = AadhaarVerificationViewModel()
        // The flow starts asynchronously. Waiting for isDigiboostFlow matters because the next
        // step dereferences digiboostClientId with !! and would throw if it were still null.
        vm.startDigiboostFlow()
        idleUntil { vm.uiState.value.isDigiboostFlow }
        // With a null aadhaar nothing is shared, which leaves a session the user never finished.
        aadhaar?.let { shareOnDigiLockerPage(vm.uiState.value.digiboostClientId!!, it) }
        // No SDK result has been fed in yet; each caller calls onDigiboostSdkSuccess itself, with
        // the JSON of the case it tests.
        return vm
    }

    // Runs the whole round trip through real activities. The screen starts the DigiBoostActivity
    // wrapper, the wrapper starts the SDK's InitSdk, and each result is handed back up until
    // onVerifySuccessNavigation fires.
    @Test
    fun digiLockerThroughTheSdkDownloadsTheAadhaarLinkedToThePan() {
        runBlocking { signIn("9000000611") }
        saveStages(WidgetIds.PAN to panStage("ABCPK1234F", "XXXXXXXX1234"))
        val vm = AadhaarVerificationViewModel()
        var verified = false
        // verified turns true only when the success navigation callback is called; the two empty
        // lambdas are callbacks this test does not need.
        compose.setContent { AadhaarVerificationScreen(vm, {}, {}, onVerifySuccessNavigation = { verified = true }) }

        // onNode fails unless exactly one node is toggleable, so this ticks the screen's single
        // toggle before "Verify with DigiLocker" is clicked.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Verify with DigiLocker").performScrollTo().performClick()
        val host = shadowOf(compose.activity)
        // peek only checks that the wrapper was started for a result. The next line takes that
        // intent off the queue, so the wrapper's result can later be matched to it.
        idleUntil(compose) { host.peekNextStartedActivityForResult() != null }
        val toWrapper = host.nextStartedActivityForResult.intent
        val state = vm.uiState.value
        assertEquals(DigiBoostActivity::class.java.name, toWrapper.component?.className)
        // The wrapper must receive the same token the view model got when it opened the session.
        assertEquals(state.digiboostToken, toWrapper.getStringExtra("token"))

        // In the SDK's pages the user shares the Aadhaar; then the SDK answers the wrapper, which answers the app.
        shareOnDigiLockerPage(state.digiboostClientId!!, "234567891234")
        // The wrapper is built from the exact intent the screen sent. By the end of setup() it has
        // started the SDK's activity for a result.
        val wrapper = Robolectric.buildActivity(DigiBoostActivity::class.java, toWrapper).setup().get()
        val toSdk = shadowOf(wrapper).nextStartedActivityForResult.intent
        assertEquals("io.lorlavex.digiboost.ui.activity.InitSdk", toSdk.component?.className)
        assertEquals(state.digiboostToken, toSdk.getStringExtra("token"))
        // RESULT_OK with SDK_OK under "signedResponse" is the SDK's answer when the user has
        // shared the document.
        shadowOf(wrapper).receiveResult(toSdk, Activity.RESULT_OK, Intent().putExtra("signedResponse", SDK_OK))
        assertTrue(wrapper.isFinishing)
        // The wrapper's own result code and intent are handed to the host unchanged, which closes
        // the chain back to the view model.
        host.receiveResult(toWrapper, shadowOf(wrapper).resultCode, shadowOf(wrapper).resultIntent)

        idleUntil(compose) { verified }
        // These values come from the Aadhaar that was downloaded for the shared number. The
        // address is checked by its prefix only.
        with(vm.uiState.value) {
            assertEquals("Rahul Kumar Sharma", displayFullName)
            assertTrue(displayFullAddress, displayFullAddress.startsWith("12, CMH Road"))
            assertEquals("XXXXXXXX1234", maskedAadhaarNumber)
            assertNotNull(profileImageBase64)
            assertNull(errorMessage)
        }
    }

    // Covers three separate sessions, each with its own mobile: a mismatch, a PAN with no linked
    // Aadhaar, and an SDK closed before sharing.
    @Test
    fun anotherPersonsAadhaarShowsTheMismatchAndAnUnfinishedSessionSavesNothing() {
        // The shared number 345678912345 ends in 2345, but the masked Aadhaar linked to the PAN
        // ends in 1234, so the two do not match.
        val mismatch = session("9000000612", panStage("ABCPK1234F", "XXXXXXXX1234"), "345678912345")
        compose.setContent { AadhaarVerificationScreen(mismatch, {}, {}, {}) }
        // The SDK's JSON is fed straight into the view model, skipping the activity chain that the
        // first test covers.
        mismatch.onDigiboostSdkSuccess(SDK_OK)
        idleUntil { mismatch.uiState.value.isAadhaarPanMismatch }
        compose.onNodeWithText("Aadhaar does not match your PAN").performScrollTo().assertIsDisplayed()
        // A mismatch must not lead to the success screen.
        assertFalse(mismatch.uiState.value.showSuccessScreen)

        // A PAN with no linked Aadhaar takes any Aadhaar
        val unlinked = session("9000000613", panStage("CDFPS9012L", null), "456789123456")
        // 456789123456 is accepted even though nothing can be compared with it, because the PAN
        // stage carries null for its linked Aadhaar.
        unlinked.onDigiboostSdkSuccess(SDK_OK)
        idleUntil { unlinked.uiState.value.showSuccessScreen }
        assertEquals("Anil Singh", unlinked.uiState.value.displayFullName)

        // The SDK closes with its error JSON (the user closed it): an error, no download, nothing saved
        val unfinished = session("9000000614", panStage("ABCPK1234F", "XXXXXXXX1234"), null)
        // This is the same error JSON that ResultJsonTest expects from getJsonResponse(433). SDK
        // errors arrive through the same success callback as a JSON body.
        unfinished.onDigiboostSdkSuccess("""{"status_code":433,"data":"","error":"POPUP_CLOSED","message":"User closed the popup window before process completed"}""")
        // No success flag will ever flip here, so the test waits for loading to end instead.
        idleUntil { !unfinished.uiState.value.isLoading }
        with(unfinished.uiState.value) {
            assertTrue(errorMessage!!, errorMessage!!.startsWith("SDK Error:"))
            // The flow is reset, so a new DigiLocker session has to be started.
            assertFalse(isDigiboostFlow)
            assertNull(downloadedAadhaarData)
        }
        // Nothing has been saved to the repository for this session.
        assertNull(runBlocking { AppModule.applicationRepository.aadhaarVendorData() })
    }

    @Test
    fun continueOnTheSuccessScreenSavesTheAadhaarAndMovesToTheSelfie() {
        // BNZPM5678K is linked to XXXXXXXX2345, and the shared 345678912345 ends in 2345, so this
        // session matches.
        val vm = session("9000000615", panStage("BNZPM5678K", "XXXXXXXX2345"), "345678912345")
        // Events are collected into a list before anything is emitted, so the Goto sent on
        // Continue is kept.
        val events = vm.events.collectIn(vm)
        vm.onDigiboostSdkSuccess(SDK_OK)
        idleUntil { vm.uiState.value.showSuccessScreen }
        // The success screen is assembled by hand from the view model's state. The step is fixed
        // at 1 of 3, and the status falls back to "Verified" when displayDisplayVerificationStatus
        // is null.
        compose.setContent {
            val s by vm.uiState.collectAsState()
            VerificationSuccessScreen(
                uiState = VerificationSuccessUiState(
                    fullName = s.displayFullName,
                    fullAddress = s.displayFullAddress,
                    profileImage = s.profileImageBase64,
                    verificationStatus = s.displayVerificationStatus ?: "Verified",
                    currentStep = 1,
                    totalSteps = 3,
                ),
                viewModel = vm,
                onContinueClick = { vm.onContinueFromSuccess() },
                onBackClick = {},
                onSupportClick = {},
            )
        }
        compose.onNodeWithText("Priya Mehta").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("B-304, East Street", substring = true).performScrollTo().assertIsDisplayed()
        compose.onNodeWithContentDescription("Aadhaar photo").performScrollTo().assertIsDisplayed()

        // Continue calls onContinueFromSuccess, which must both save the data and emit exactly one
        // navigation event.
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf(AadhaarEvent.Goto(AppStage.SELFIE)), events)
        // The !! fails the test if Continue saved nothing.
        val saved = runBlocking { AppModule.applicationRepository.aadhaarVendorData() }!!
        assertEquals("Priya Mehta", saved.displayFullName)
        assertEquals("XXXXXXXX2345", saved.maskedAadhaarNumber)
    }

    /** OVSE, the path iOS takes: a failed status check ends the polling with its error; a result with an empty dob is taken. */
    @Test
    fun ovsePollingEndsOnAFailedCheckAndTakesAResultWithoutDob() {
        runBlocking { signIn("9000000616") }
        // status is a var that the answer lambda reads on every request, so reassigning it later
        // changes what /status returns for the second view model.
        var status = 503 to """{"message":"Service unavailable"}"""
        // Routing is by path suffix: /status answers with the current status, /result with a
        // completed result whose dob is empty, and any other path with a pending initiation for
        // client ovse_1.
        Fixture.answer = { path ->
            when {
                path.endsWith("/status") -> status
                path.endsWith("/result") -> 200 to """{"data":{"client_id":"ovse_1","status":"completed","full_name":"Anil Singh","dob":""},"status_code":200,"message":"ok","success":true}"""
                else -> 200 to """{"data":{"client_id":"ovse_1","intent_data":"","channel":"web","status":"pending"},"status_code":200,"message":"ok","success":true}"""
            }
        }
        val failing = AadhaarVerificationViewModel(digiLockerService = DigiLockerService(baseUrl = Fixture.baseUrl))
        failing.initiateOvseAuth("web")
        idleUntil { failing.uiState.value.errorMessage != null }
        // A 503 from the status check ends the flow with an error message that starts with this
        // prefix.
        assertTrue(failing.uiState.value.errorMessage!!.startsWith("Failed to check OVSE status"))
        // No child of viewModelScope is still active, so the polling coroutine stopped after the
        // failure instead of retrying.
        assertTrue(failing.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive })

        // With status completed, polling moves on to /result. Its empty dob must not stop the
        // success screen.
        status = 200 to """{"data":{"client_id":"ovse_1","status":"completed","status_description":"done"},"status_code":200,"message":"ok","success":true}"""
        val shared = AadhaarVerificationViewModel(digiLockerService = DigiLockerService(baseUrl = Fixture.baseUrl))
        shared.initiateOvseAuth("web")
        idleUntil { shared.uiState.value.showSuccessScreen }
        assertEquals("Anil Singh", shared.uiState.value.displayFullName)
    }

    /** The wrapper recreated (a rotation) while the SDK is open starts no second SDK session, and still answers its result. */
    @Test
    fun aRecreatedWrapperKeepsItsOneSdkSession() {
        // setup() starts the SDK once for the token "t"; that intent is taken before the activity
        // is rotated.
        val wrapper = Robolectric.buildActivity(DigiBoostActivity::class.java, Intent().putExtra("token", "t")).setup()
        val toSdk = shadowOf(wrapper.get()).nextStartedActivityForResult.intent
        // recreate() destroys the activity and builds a new instance, as a configuration change
        // does.
        wrapper.recreate()
        // The new instance must not start a second SDK activity.
        assertNull(shadowOf(wrapper.get()).nextStartedActivityForResult)
        // The result of the intent sent before the rotation reaches the recreated instance, which
        // passes the signedResponse through unchanged.
        shadowOf(wrapper.get()).receiveResult(toSdk, Activity.RESULT_OK, Intent().putExtra("signedResponse", SDK_OK))
        assertEquals(SDK_OK, shadowOf(wrapper.get()).resultIntent.getStringExtra("signedResponse"))
    }

    /** Cancelling the caller of the DigiLocker SDK's launch stops it without an error to the callback. */
    @Test
    fun aCancelledDigiLockerLaunchReportsNoError() = runBlocking {
        // The SDK is initialised with a sandbox configuration before the launch.
        ProductionDigiLockerSDK.initialize(compose.activity, DigiLockerSDKConfig("client", DigiLockerEnvironment.SANDBOX, "https://localhost/"))
        val outcomes = mutableListOf<String>()
        val launch = launch {
            ProductionDigiLockerSDK.launchDigiLocker(compose.activity, object : DigiLockerCallback {
                override fun onSuccess(result: DigiLockerResult) { outcomes += "success" }
                override fun onError(error: DigiLockerError) { outcomes += error.type.name }
            })
        }
        // The 100 ms delay lets launchDigiLocker begin before its caller is cancelled.
        delay(100)
        // cancelAndJoin waits until the launched coroutine has fully finished, so outcomes can no
        // longer change when it is checked.
        launch.cancelAndJoin()
        // isInitialized is reset by reflection on the static field (a null receiver), so later
        // tests find the SDK uninitialised.
        ProductionDigiLockerSDK::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(null, false)
        // Neither onSuccess nor onError may run when the launch is cancelled.
        assertEquals(emptyList<String>(), outcomes)
    }
}
