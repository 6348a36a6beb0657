/*
 * Tests the PAN step: typing, shape validation, verification against the stub server, the save on
 * Continue, the reset after the PAN is changed, and the age calculation that the PAN and Aadhaar
 * view models both have. The UI test drives PanVerificationScreen and waits on the view model's
 * verificationStatus. The other tests call onPanNumberChange and verifyPan directly. A
 * verification needs both a PAN of valid shape and a non-null session token; without either it
 * stops with an error and the status stays NOT_STARTED.
 */
package com.ixdaria.alpharupee.verification

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ixdaria.alpharupee.collectIn
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.verification.data.dto.Age
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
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
import org.robolectric.shadows.ShadowLog
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class PanVerificationTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    @Test
    fun panIsTypedVerifiedAndSavedThenTheApplicationResumesAtAadhaar() {
        val token = runBlocking { signIn("9000000601") }
        val vm = PanVerificationViewModel()
        val events = vm.events.collectIn(vm)
        // The token passed to the screen is the session that verifyPan uses when Verify is
        // clicked.
        compose.setContent { PanVerificationScreen(vm, {}, {}, {}, token) }
        // hasSetTextAction matches the screen's single editable field.
        val field = compose.onNode(hasSetTextAction())

        // The input is uppercased to ZZZZZ9999Z: five letters, four digits, then a letter. Its
        // shape is valid, so the request is sent and the server rejects it.
        field.performTextInput("zzzzz9999z")
        compose.onNodeWithText("Verify").performScrollTo().performClick()
        idleUntil { vm.uiState.value.verificationStatus == VerificationStatus.FAILED }
        compose.onNodeWithText("PAN verification failed").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Invalid PAN details. Please verify your number.").performScrollTo().assertIsDisplayed()

        // The field shows only the newly typed PAN afterwards, so this action has emptied it.
        compose.onNodeWithText("Use another PAN").performScrollTo().performClick()
        field.performTextInput("abcpk1234f")
        compose.onNodeWithText("ABCPK1234F").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Verify").performScrollTo().performClick()
        idleUntil { vm.uiState.value.verificationStatus == VerificationStatus.SUCCESS }
        // On success the screen shows the name in capitals, the date of birth in ISO form and the
        // masked Aadhaar linked to the PAN.
        compose.onNodeWithText("RAHUL KUMAR SHARMA").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("1990-05-14").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("XXXXXXXX1234").performScrollTo().assertIsDisplayed()

        compose.onNodeWithText("Continue").performScrollTo().performClick()
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf(PanEvent.Goto(AppStage.AADHAAR)), events)
        val saved = runBlocking { AppModule.applicationRepository.panVendorData() }!!
        // The full, unmasked PAN is saved, together with its masked linked Aadhaar.
        assertEquals("ABCPK1234F", saved.rawPanNumber)
        assertEquals("XXXXXXXX1234", saved.maskedAadhaar)
    }

    @Test
    fun panInputKeepsItsShapeAndVerifyNeedsAValidPanAndASession() {
        runBlocking { signIn("9000000602") }
        val vm = PanVerificationViewModel()
        // Each row gives the typed text, the text kept and whether it is valid. The typed text is
        // also the assertion message, so a failing row names itself.
        for ((typed, kept, valid) in listOf(
            Triple("abcpk1234f", "ABCPK1234F", true),
            Triple("ABCPK1234FX", "ABCPK1234F", true), // an 11th character is dropped
            Triple("ABCP11234F", "ABCP1234F", false), // a digit where a letter belongs is dropped
            Triple("ABCPK12A4F", "ABCPK124F", false), // a letter where a digit belongs is dropped
        )) {
            vm.onPanNumberChange(typed)
            assertEquals(typed, kept, vm.uiState.value.panNumber)
            assertEquals(typed, valid, vm.uiState.value.isPanValid)
        }

        // Eight characters fail the shape check, so verifyPan reports an error without sending a
        // request, even with a token.
        vm.onPanNumberChange("ABCPK123")
        vm.verifyPan("token")
        assertEquals("Please enter a valid PAN number", vm.uiState.value.errorMessage)
        vm.onPanNumberChange("ABCPK1234F")
        // A null token stops verifyPan with the session error. Loading is not left on and the
        // status does not move.
        vm.verifyPan(null)
        assertEquals("Session expired. Please login again.", vm.uiState.value.errorMessage)
        assertFalse(vm.uiState.value.isLoading)
        assertEquals(VerificationStatus.NOT_STARTED, vm.uiState.value.verificationStatus)
    }

    /** A verified PAN's details stay out of the log; changing the PAN afterwards asks for a new verification. */
    @Test
    fun aVerifiedPanThatIsChangedMustBeVerifiedAgain() {
        val token = runBlocking { signIn("9000000603") }
        val vm = PanVerificationViewModel()
        vm.onPanNumberChange("ABCPK1234F")
        vm.verifyPan(token)
        idleUntil { vm.uiState.value.verificationStatus == VerificationStatus.SUCCESS }
        // ShadowLog is searched across all tags for the PAN, the name and the date of birth.
        assertTrue(ShadowLog.getLogs().none { "ABCPK1234F" in it.msg || "RAHUL KUMAR SHARMA" in it.msg || "1990-05-14" in it.msg })

        // Changing the PAN after a success resets the status and drops the stored NSDL data.
        vm.onPanNumberChange("BNZPM5678K")
        assertEquals(VerificationStatus.NOT_STARTED, vm.uiState.value.verificationStatus)
        assertNull(vm.uiState.value.nsdlData)
    }

    /** Both steps submit the age from the date of birth: whole years and months, a month counted once its day is reached. */
    @Test
    fun ageFromDateOfBirthInEveryFormatBothStepsRead() {
        val today = LocalDate.now()
        // calculateAge(String) is private, so it is called through reflection on each of the two
        // view models and wrapped as a plain function.
        val calculators = listOf(PanVerificationViewModel(), AadhaarVerificationViewModel()).map { vm ->
            val method = vm.javaClass.getDeclaredMethod("calculateAge", String::class.java).apply { isAccessible = true }
            fun(dob: String) = method.invoke(vm, dob) as Age
        }
        // Each date is formatted in a different pattern. For example, a birthday one day after
        // today, 30 years back, gives 29 years and 11 months rather than 30 years.
        val dates = listOf(
            today.minusYears(30) to "yyyy-MM-dd",
            today.minusYears(30).plusDays(1) to "dd-MM-yyyy", // the birthday is tomorrow
            today.minusYears(20).minusMonths(2) to "d/M/yyyy",
            today.minusYears(25).plusMonths(1) to "yyyy-MM-dd'T'00:00:00",
        )
        for (calculate in calculators) {
            for ((dob, format) in dates) {
                val text = dob.format(DateTimeFormatter.ofPattern(format))
                val expected = Period.between(dob, today)
                val age = calculate(text)
                // Only years and months are compared; days are ignored.
                assertEquals(text, expected.years to expected.months, age.years to age.months)
            }
            // An unreadable date gives an age of 0 years and 0 months instead of throwing.
            val unreadable = calculate("not a date")
            assertEquals(0 to 0, unreadable.years to unreadable.months)
        }
    }
}
