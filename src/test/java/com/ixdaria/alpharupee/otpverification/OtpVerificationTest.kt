/*
 * Runs OTP verification against StubServer. An OTP is requested through CreateAccountViewModel,
 * the code is read from the SMS the stub stored, and OtpVerificationViewModel is driven either
 * through OtpVerificationScreen or by direct calls. The tests cover a wrong then a right code,
 * filling the code in from an incoming SMS broadcast, the resend timer and limit, the lock after
 * three wrong codes that the sign-in screen also sees, and the private token and success parsers
 * reached by reflection. Each test uses its own mobile number, and the session is cleared before
 * every test.
 */
package com.ixdaria.alpharupee.otpverification

import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.ixdaria.alpharupee.AppContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel
import com.ixdaria.alpharupee.createaccount.getDefaultCountries
import com.ixdaria.alpharupee.data.local.AttemptTracker
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.ViewModels
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.navigation.decompose.AuthComponent
import com.ixdaria.alpharupee.navigation.decompose.DefaultOtpComponent
import com.ixdaria.alpharupee.navigation.onOtpVerified
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class OtpVerificationTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val vms = ViewModels()

    private val india = getDefaultCountries().first()

    @Before
    fun start() {
        StubServer.start()
        runBlocking { AppModule.sessionStore.clear() }
    }

    /** Requests an OTP as the sign-in screen does and returns the code the SMS carries. */
    private fun requestOtp(mobile: String): String {
        var sent = false
        // The callback given to onGetOtpClick marks the request as sent, and idleUntil waits for
        // that.
        vms.make { CreateAccountViewModel() }.apply { onMobileNumberChange(mobile) }.onGetOtpClick(true) { sent = true }
        idleUntil { sent }
        // The code is the first run of six digits in the stub's last SMS to that number. Either !!
        // fails the test if no SMS arrived or no code was found.
        return Regex("\\d{6}").find(StubServer.lastSms(mobile)!!)!!.value
    }

    /**
     * Moves every digit up by one, wrapping 9 to 0. For example, "123459" becomes "234560", which
     * differs from the real code in every place.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    private fun screen(vm: OtpVerificationViewModel) = compose.setContent {
        val state by vm.uiState.collectAsState()
        OtpVerificationScreen(state, {}, vm::onOtpValuesChange, vm::verifyOtp, vm::resendOtp, {})
    }

    /**
     * Sets the six digits one per field, verifies, waits until loading ends, and returns the error
     * message, which is null on success.
     */
    private fun verify(vm: OtpVerificationViewModel, code: String): String? {
        vm.onOtpValuesChange(code.map { it.toString() })
        vm.verifyOtp()
        idleUntil { !vm.uiState.value.isLoading }
        return vm.uiState.value.errorMessage
    }

    @Test
    fun typedCodeWrongShowsAttemptsLeftRightStoresTheTokenAndFetchesAccountInfo() {
        val mobile = "9000000502"
        val code = requestOtp(mobile)
        val vm = vms.make { OtpVerificationViewModel() }.apply { initialize(mobile, india) }
        var verified = false
        val otp = AuthComponent.Child.Otp(DefaultOtpComponent(DefaultComponentContext(LifecycleRegistry()), { verified = true }, {}))
        compose.setContent {
            // The State object itself is kept rather than delegated, because onOtpVerified takes
            // it.
            val state = vm.uiState.collectAsState()
            OtpVerificationScreen(state.value, {}, vm::onOtpValuesChange, vm::verifyOtp, vm::resendOtp, {})
            // As the auth stack does: success is reported through the Otp component.
            LaunchedEffect(state.value.verificationSuccess) { onOtpVerified(vm, otp, state) }
        }

        // The code field is found by its set-text action; replacing its text enters all six digits
        // at once.
        compose.onNode(hasSetTextAction()).performTextReplacement(wrong(code))
        compose.onNodeWithText("Verify").performScrollTo().performClick()
        idleUntil { vm.uiState.value.errorMessage != null }
        // One wrong code out of three allowed leaves 2 attempts.
        compose.onNodeWithText("Invalid OTP. 2 attempts left.").assertExists()

        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("Verify").performScrollTo().performClick()
        // Waits until account info has been fetched before checking what the verification stored.
        idleUntil { vm.uiState.value.accountInfo != null }
        val token = AppModule.sessionStore.getToken()!!
        // The stub's token is 48 lowercase hex characters. The token doubles as the failure
        // message, so a mismatch shows it.
        assertTrue(token, token.matches(Regex("[0-9a-f]{48}")))
        assertEquals(token, vm.uiState.value.authToken)
        assertEquals(mobile, vm.uiState.value.accountInfo!!.displayMobile)
        // Lets the LaunchedEffect run onOtpVerified, which reports success to the Otp component.
        // As the last assertion expects, verificationSuccess is then cleared.
        compose.waitForIdle()
        assertTrue(verified)
        assertFalse(vm.uiState.value.verificationSuccess)
    }

    @Test
    fun codeFromAnIncomingSmsIsFilledInAndVerifies() {
        val mobile = "9000000503"
        val code = requestOtp(mobile)
        val vm = vms.make { OtpVerificationViewModel() }.apply { initialize(mobile, india) }

        // The broadcast carries the stub's own SMS text, so the view model must find the code in
        // the same message a device would receive.
        AppContext.get().sendBroadcast(smsReceived("56767", StubServer.lastSms(mobile)!!))
        // The incoming SMS is handled asynchronously, and the code counts as filled in once
        // isOtpComplete holds.
        idleUntil { vm.uiState.value.isOtpComplete }
        assertEquals(code, vm.uiState.value.otpCode)

        assertNull(verify(vm, vm.uiState.value.otpCode))
        // A successful check also stores the mobile number in the session.
        assertEquals(mobile, runBlocking { AppModule.sessionStore.mobile() })
    }

    @Test
    fun resendIsOfferedAfterTheTimerUpToItsLimitThenLocked() {
        val mobile = "9000000504"
        requestOtp(mobile)
        val vm = vms.make { OtpVerificationViewModel() }.apply { initialize(mobile, india) }
        screen(vm)
        // Advancing the main looper's clock moves the resend countdown on without real waiting.
        val looper = shadowOf(Looper.getMainLooper())

        // At 44 seconds resend is not offered yet. Two more seconds make 46, when it first
        // appears, and each later resend waits another 46.
        looper.idleFor(Duration.ofSeconds(44))
        compose.onNodeWithText("Tap to resend").assertDoesNotExist()
        for (left in 2 downTo 0) {
            looper.idleFor(Duration.ofSeconds(if (left == 2) 2 else 46))
            compose.onNodeWithText("Tap to resend").performScrollTo().performClick()
            // Each resend leaves one fewer attempt: 2, then 1, then 0 after the third.
            idleUntil { vm.uiState.value.resendAttemptsLeft == left }
        }
        compose.onNodeWithText("Resend limit reached. Try again in 15 min.").assertExists()
        compose.onNodeWithText("Tap to resend").assertDoesNotExist()

        vm.resendOtp()
        // With no attempts left, a direct call is refused with its own message instead of being
        // sent.
        assertEquals("Too many resend requests. Try again in 15 min.", vm.uiState.value.errorMessage)
    }

    @Test
    fun lockoutStatesAndAttemptMessages() {
        val mobile = "9000000505"
        val vm = vms.make { OtpVerificationViewModel() }.apply { initialize(mobile, india) }
        // Three wrong codes: the count drops to 2 and then 1, using the singular for 1, and the
        // third code locks the number.
        assertEquals(
            listOf(
                "Invalid OTP. 2 attempts left.",
                "Invalid OTP. 1 attempt left.",
                "Too many incorrect attempts. Login locked for 15 min.",
            ),
            List(3) { verify(vm, "000000") },
        )
        assertTrue(vm.uiState.value.isBlocked)
        // While locked nothing is sent, whatever the code.
        vm.onOtpValuesChange("123456".map { it.toString() })
        // While blocked, verifyOtp answers with the lock message instead of checking the code.
        vm.verifyOtp()
        assertEquals("Too many attempts. Try again in 15 min.", vm.uiState.value.errorMessage)

        // The sign-in screen sees the same lock for that number.
        val create = vms.make { CreateAccountViewModel() }.apply { onMobileNumberChange(mobile) }
        assertTrue(create.uiState.value.isBlocked)
        // More than 14 minutes (840 seconds) of the 15-minute lock remain.
        assertTrue(create.uiState.value.blockRemainingSeconds > 14 * 60)
        // error() throws if the send callback ever runs, and the null check below confirms no SMS
        // reached the stub.
        create.onGetOtpClick(true) { error("sent while locked") }
        assertEquals("Login temporarily locked. Try again in 15 min.", create.uiState.value.errorMessage)
        assertNull(StubServer.lastSms(mobile))

        // A cooldown under a minute is told in seconds.
        val short = vms.make { OtpVerificationViewModel(attemptTracker = AttemptTracker(AppModule.settings, blockDurationMs = 30_000)) }
            .apply { initialize("9000000506", india) }
        repeat(2) { verify(short, "000000") }
        // The third wrong code locks. The message shows 29 or 30 seconds, depending on whether a
        // second passes before it is built.
        assertTrue(verify(short, "000000")!!.matches(Regex("Too many incorrect attempts. Login locked for (29|30) sec.")))
    }

    @Test
    fun tokenIsTakenFromTheBodyWithoutQuotesAndAStringFalseIsAFailure() {
        val vm = vms.make { OtpVerificationViewModel() }
        // Both parsers are private and reached by reflection, so renaming one or changing its
        // parameters makes this test fail only when it runs.
        val extract = OtpVerificationViewModel::class.java.getDeclaredMethod("extractToken", String::class.java)
            .apply { isAccessible = true }
        val succeeded = OtpVerificationViewModel::class.java
            .getDeclaredMethod("isResponseSuccessful", String::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
        fun token(body: String) = extract.invoke(vm, body) as String?
        fun ok(body: String, status: Int = 200) = succeeded.invoke(vm, body, status) as Boolean

        // A token is read from token or accessToken, either at the top level or under data.
        assertEquals("tok123456", token("""{"token":"tok123456"}"""))
        assertEquals("acc123456", token("""{"accessToken":"acc123456"}"""))
        assertEquals("dat123456", token("""{"success":true,"data":{"token":"dat123456"}}"""))
        assertEquals("dac123456", token("""{"data":{"accessToken":"dac123456"}}"""))
        // A three-character token is refused while nine-character ones pass, and a null value or
        // an unparsable body gives no token.
        assertNull(token("""{"token":"abc"}"""))
        assertNull(token("""{"token":null}"""))
        assertNull(token("not json"))

        // The string "false" counts as failure even when a token is present.
        assertFalse(ok("""{"success":"false","token":"tok123456"}"""))
        assertFalse(ok("""{"success":false}"""))
        // A status field of "success" also counts as success; any other value does not.
        assertTrue(ok("""{"status":"success"}"""))
        assertFalse(ok("""{"status":"failure"}"""))
        // An HTTP 400 fails even with success true, and a JSON array body is never a success.
        assertFalse(ok("""{"success":true}""", 400))
        assertFalse(ok("[]"))
    }

    /** An SMS_RECEIVED broadcast as the system sends it: one 3GPP SMS-DELIVER PDU, GSM 7-bit text. */
    private fun smsReceived(from: String, text: String): Intent {
        val pdu = ByteArrayOutputStream().apply {
            write(0x00) // no service centre address
            write(0x04) // SMS-DELIVER, no more messages
            // The address length counts digits, not bytes.
            write(from.length)
            write(0x81)
            (if (from.length % 2 == 0) from else "${from}F").chunked(2).forEach { write(it.reversed().toInt(16)) }
            write(0x00) // protocol
            write(0x00) // GSM 7-bit default alphabet (the same as ASCII for these characters)
            write(byteArrayOf(0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00)) // sent 2025-01-12 12:34:56
            // The length counts characters, one 7-bit septet each, not packed bytes.
            write(text.length)
            // Rounds the bits up to whole bytes: 10 characters make 70 bits, and (70 + 7) / 8 = 9
            // bytes.
            val packed = ByteArray((text.length * 7 + 7) / 8)
            text.forEachIndexed { i, c ->
                val bit = i * 7
                packed[bit / 8] = (packed[bit / 8].toInt() or (c.code shl bit % 8)).toByte()
                // When the shift is 2 or more, the 7 bits cross into the next byte, which gets the
                // rest shifted right by 8 - shift. For i = 1 (bit 7), byte 0 takes the lowest bit
                // and byte 1 takes the other six.
                if (bit % 8 > 1) packed[bit / 8 + 1] = (packed[bit / 8 + 1].toInt() or (c.code shr 8 - bit % 8)).toByte()
            }
            write(packed)
        }.toByteArray()
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu))
            .putExtra("format", "3gpp")
    }
}
