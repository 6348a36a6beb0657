/*
 * Tests the create-account step against the stub server: country choice, per-country mobile number
 * length, when Get OTP is enabled, and sending the OTP request before the OTP screen appears. View
 * models come from the ViewModels rule, and the session store is cleared before each test. screen
 * renders CreateAccountScreen from the view model's state and passes empty lambdas for the
 * callbacks these tests don't use.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.ViewModels
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.otpverification.OtpVerificationScreen
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel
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
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val vms = ViewModels()

    @Before
    fun start() {
        StubServer.start()
        // Cleared so no session left by an earlier test is present.
        runBlocking { AppModule.sessionStore.clear() }
    }

    private fun screen(vm: CreateAccountViewModel, onGetOtp: (Boolean) -> Unit = {}) = compose.setContent {
        // Collecting uiState as Compose state recomposes the screen on every change made through
        // the view model.
        val state by vm.uiState.collectAsState()
        CreateAccountScreen(state, vm::onMobileNumberChange, vm::onCountrySelected, {}, {}, {}, onGetOtp)
    }

    /**
     * Clicks the first two toggleable nodes; Get OTP is checked before and after this.
     */
    private fun acceptTerms() = compose.onAllNodes(isToggleable()).run {
        get(0).performScrollTo().performClick()
        get(1).performScrollTo().performClick()
    }

    @Test
    fun countryAndNumberFollowTheCountrysLengthWithGetOtpOnlyWhenValidAndAccepted() {
        val vm = vms.make { CreateAccountViewModel() }
        screen(vm)
        compose.onNodeWithContentDescription("Select Country").performClick()
        // The only text field inside the dialog is the country search, distinct from the number
        // field outside it.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Austr")
        compose.onNodeWithText("Australia", substring = true).performClick()
        assertEquals("AU", vm.uiState.value.selectedCountry.code)

        val number = compose.onNode(hasSetTextAction())
        // "4a1-2 34" keeps only its digits, "41234"; that is five of Australia's nine digits, so
        // the error shows.
        number.performTextReplacement("4a1-2 34")
        compose.onNodeWithText("Enter valid 9-digit mobile number").assertExists()
        assertEquals("41234", vm.uiState.value.mobileNumber)
        number.performTextReplacement("412 345 678")
        compose.onAllNodesWithText("Enter valid 9-digit mobile number").assertCountEquals(0)
        // The tenth digit is dropped, leaving the nine-digit "412345678".
        number.performTextReplacement("4123456789") // a tenth digit is over Australia's length
        assertEquals("412345678", vm.uiState.value.mobileNumber)

        compose.onNodeWithText("Get OTP").assertIsNotEnabled()
        acceptTerms()
        compose.onNodeWithText("Get OTP").assertIsEnabled()
    }

    @Test
    fun getOtpSendsTheRequestAndTheOtpScreenFollowsWithNumberAndCountryOrShowsTheRefusal() {
        val mobile = "9000000501"
        val vm = vms.make { CreateAccountViewModel() }
        val otpVm = vms.make { OtpVerificationViewModel() }
        // Compose state, so setting it inside the Get OTP callback swaps the shown screen on the
        // next recomposition.
        var otpShown by mutableStateOf(false)
        compose.setContent {
            val state by vm.uiState.collectAsState()
            val otpState by otpVm.uiState.collectAsState()
            if (otpShown) {
                OtpVerificationScreen(otpState, {}, otpVm::onOtpValuesChange, otpVm::verifyOtp, otpVm::resendOtp, {})
            } else {
                CreateAccountScreen(state, vm::onMobileNumberChange, vm::onCountrySelected, {}, {}, {}, { accepted ->
                    vm.onGetOtpClick(accepted) { number ->
                        otpVm.initialize(number, state.selectedCountry)
                        otpShown = true
                    }
                })
            }
        }
        compose.onNode(hasSetTextAction()).performTextInput(mobile)
        acceptTerms()

        // The server refuses a request it does not serve; its message is shown.
        val base = System.getProperty("BASE_URL")
        // While the property points under "closed/", the request reaches a path the stub server
        // doesn't serve; finally restores it even if the wait fails.
        System.setProperty("BASE_URL", "${base}closed/")
        try {
            compose.onNodeWithText("Get OTP").performScrollTo().performClick()
            idleUntil { vm.uiState.value.errorMessage != null }
        } finally {
            System.setProperty("BASE_URL", base)
        }
        compose.onNodeWithText("No such endpoint: POST /closed/api/user-management/otp-sign-in").assertExists()
        assertFalse(otpShown)
        // The refused request sent no SMS for this number.
        assertNull(StubServer.lastSms(mobile))

        compose.onNodeWithText("Get OTP").performScrollTo().performClick()
        idleUntil { otpShown }
        assertNotNull(StubServer.lastSms(mobile))
        // The OTP screen shows the country's flag and code and masks all but the last six digits.
        compose.onNodeWithText("Sent to 🇮🇳 +91 XXXX000501").assertExists()
        assertEquals(mobile, otpVm.uiState.value.mobileNumber)
    }

    @Test
    fun lengthRulesPerCountry() {
        val vm = vms.make { CreateAccountViewModel() }
        val countries = getDefaultCountries().associateBy { it.code }
        fun valid(code: String, number: String): Boolean {
            vm.onCountrySelected(countries.getValue(code))
            // Clears the number before each case, so the state starts empty under the newly chosen
            // country.
            vm.onMobileNumberChange("")
            vm.onMobileNumberChange(number)
            // Valid means the number was kept whole and Get OTP was enabled; a truncated number
            // fails the first check.
            return vm.uiState.value.mobileNumber == number && vm.uiState.value.isGetOtpEnabled
        }
        // These four countries take exactly ten digits; nine is too short, and an eleventh digit
        // is cut, so the kept number differs.
        for (code in listOf("IN", "US", "CA", "GB")) {
            assertTrue(code, valid(code, "9876543210"))
            assertFalse(code, valid(code, "987654321"))
            assertFalse(code, valid(code, "98765432101")) // over the cap: dropped
        }
        assertTrue(valid("AU", "412345678"))
        assertFalse(valid("AU", "41234567"))
        // Germany accepts a range: 7 and 15 digits pass, 6 and 16 fail.
        assertTrue(valid("DE", "1234567"))
        assertFalse(valid("DE", "123456"))
        assertTrue(valid("DE", "123456789012345"))
        assertFalse(valid("DE", "1234567890123456"))
        vm.onCountrySelected(countries.getValue("IN"))
        vm.onMobileNumberChange("98765")
        assertEquals("Enter valid 10-digit mobile number", vm.uiState.value.errorMessage)
        vm.onCountrySelected(countries.getValue("DE"))
        vm.onMobileNumberChange("98765")
        // For a country with a length range, the message gives no digit count.
        assertEquals("Enter valid mobile number", vm.uiState.value.errorMessage)
    }
}
