/*
 * Drives the basic-information step through its Compose screen and view model against the stub
 * server. The tests cover validation, filling the form, filling the PIN code from the device
 * location, saving and submitting, reloading saved data, and the per-field validation messages.
 * Each test that talks to the server signs in a distinct mobile number and uses saveStages to
 * store earlier stages' widget data first. It then reads back through
 * AppModule.applicationRepository what the view model saved.
 */
package com.ixdaria.alpharupee.basicinformation

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ixdaria.alpharupee.collectIn
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.location.Location
import com.ixdaria.alpharupee.location.LocationProvider
import com.ixdaria.alpharupee.panStage
import com.ixdaria.alpharupee.saveStages
import com.ixdaria.alpharupee.signIn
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
import stubs.StubServer

/**
 * Stage payload built by panStage from the two values, paired with the PAN widget id.
 */
private val PAN = WidgetIds.PAN to panStage("ABCPK1234F", "XXXXXXXX1234")
/**
 * Aadhaar vendor data holding only the display full name.
 */
private val AADHAAR = WidgetIds.AADHAAR to """{"vendorData":{"displayFullName":"Rahul Kumar Sharma"}}"""

@RunWith(RobolectricTestRunner::class)
class BasicInformationTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * Opens a dropdown through its "Choose <label>" content description and picks the option by
     * its text; scrolling first lets the click reach fields below the visible part of the form.
     */
    private fun choose(label: String, option: String) {
        compose.onNodeWithContentDescription("Choose $label").performScrollTo().performClick()
        compose.onNodeWithText(option).performClick()
    }

    private fun type(label: String, text: String) {
        // Finds the field by its label text and types into it; performTextInput adds to any text
        // already there.
        compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    }

    @Test
    fun formIsValidatedFilledWithThePinCodeOfTheLocationThenSavedAndSubmitted() {
        runBlocking { signIn("9000000651") }
        // With PAN, Aadhaar and selfie saved, basic information is the step left to fill.
        saveStages(PAN, AADHAAR, WidgetIds.SELFIE to """{"liveCapture":{"selfie":{"vendorData":{"uploadedFileId":"1"}}}}""")
        // The device's position: Indiranagar, Bengaluru
        AppModule.locationProvider = object : LocationProvider {
            override suspend fun getCurrentLocation() = Location(12.9784, 77.6408)
        }
        val vm = BasicInformationViewModel()
        // A list of the view model's events, read below to wait for and check the navigation
        // event.
        val events = vm.events.collectIn(vm)
        compose.setContent { BasicInformationScreen(vm, {}, {}) }
        compose.waitForIdle()
        // Waits for the initial load, so the taps below act on a loaded form.
        idleUntil { !vm.uiState.value.isLoading }

        // Submitting the empty form shows the message for employment type, the first field in the
        // form's order.
        compose.onNodeWithText("Submit application").performScrollTo().performClick()
        compose.onNodeWithText("Please select employment type").assertIsDisplayed()

        choose("Employment type", "Salaried")
        choose("Income mode", "Bank transfer")
        type("Monthly income (₹)", "25000")
        choose("Politically exposed person", "No")
        choose("Loan purpose", "Medical")
        type("Address", "12, CMH Road, Indiranagar")
        compose.onNodeWithContentDescription("Use current location").performScrollTo().performClick()
        // Tapping the location button is expected to fill PIN code 560038 for these coordinates;
        // the test waits because the lookup completes asynchronously.
        idleUntil { vm.uiState.value.pinCode == "560038" }
        type("Full name", "Suresh Sharma")
        choose("Relationship", "Father")
        // The space is dropped: the stored reference number checked below is "9876543210".
        type("Mobile number", "98765 43210")
        // onNode needs exactly one match, so the form has a single toggleable node, the terms
        // toggle.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Submit application").performScrollTo().performClick()

        idleUntil { events.isNotEmpty() }
        // A successful submit emits exactly one event, Goto(LOAN_OFFER).
        assertEquals(listOf(BasicInformationEvent.Goto(AppStage.LOAN_OFFER)), events)
        val repository = AppModule.applicationRepository
        // Each read below comes from one widget part, showing that the income, PIN code and
        // reference mobile were each saved into their own section.
        assertEquals(true, runBlocking { repository.currentEntity() }!!.isSubmitted)
        assertEquals("25000", runBlocking { repository.basicInformationFinancialIntentVendorData() }!!.monthlyIncome)
        assertEquals("560038", runBlocking { repository.basicInformationPersonalIdentityVendorData() }!!.pinCode)
        assertEquals("9876543210", runBlocking { repository.basicInformationReferenceDetailsVendorData() }!!.mobileNumber)
    }

    @Test
    fun savedDataFillsTheFormAndContinueSavesItAgainOnlyOnceChanged() {
        runBlocking { signIn("9000000652") }
        // Saved earlier; the selfie is still to do, so the application resumes before this step.
        saveStages(PAN, AADHAAR, WidgetIds.BASIC_INFORMATION to """{"basicInformation":{
            "referenceDetails":{"vendorData":{"fullName":"Suresh Sharma","mobileNumber":"9876543210","relationship":"Father"}},
            "financialIntent":{"monthly_income":{"dataType":"BigDecimal","value":"25000"},
                "vendorData":{"loanPurpose":"Medical","incomeMode":"Cash","employmentType":"Salaried","monthlyIncome":"25000"}},
            "personalIdentity":{"vendorData":{"politicallyExposed":"No","currentAddress":"12, CMH Road","pinCode":"560038"}}}}""")
        val repository = AppModule.applicationRepository
        // Fetches the application status on every call and reads the basicInformation widget's
        // entityVersion; a rise in this number shows a new save.
        val version = { runBlocking { repository.fetchApplicationStatus().getOrThrow() }.widgetMetadata!!.getValue("basicInformation").entityVersion }
        val vm = BasicInformationViewModel()
        val events = vm.events.collectIn(vm)

        vm.loadData()
        // Waits until the saved data has loaded into the state, not just until loading stops.
        idleUntil { vm.uiState.value.isAlreadySaved && !vm.uiState.value.isLoading }
        with(vm.uiState.value) {
            assertEquals(listOf("Suresh Sharma", "9876543210", "Father"), listOf(fullName, refMobileNumber, relationship))
            assertEquals(listOf("Medical", "Cash", "Salaried", "25000"), listOf(loanPurpose, incomeMode, employmentType, monthlyIncome))
            assertEquals(listOf("No", "12, CMH Road", "560038"), listOf(politicallyExposed, currentAddress, pinCode))
        }
        // Version before any Continue, the baseline for both checks below.
        val saved = version()
        // The selfie is done before Continue submits the application.
        saveStages(WidgetIds.SELFIE to """{"liveCapture":{"selfie":{"selfie":{"dataType":"File","value":"2"}}}}""")

        vm.onTermsAcceptedChange(true)
        vm.onContinue()
        idleUntil { events.size == 1 }
        // Continue with unchanged data still emits an event, but the version stays the same, so
        // nothing was saved again.
        assertEquals(saved, version())

        vm.onMonthlyIncomeChange("30000")
        vm.onContinue()
        idleUntil { events.size == 2 }
        // After monthly income changes, Continue saves: the version rises and the stored income
        // becomes 30000.
        assertTrue(version() > saved)
        assertEquals("30000", runBlocking { repository.basicInformationFinancialIntentVendorData() }!!.monthlyIncome)
    }

    @Test
    fun validationNamesTheFirstFailingFieldInTheFormsOrder() {
        // A fresh view model with an empty form, needing no server.
        val vm = BasicInformationViewModel()
        assertFalse(vm.validate())
        assertEquals("Please select employment type", vm.uiState.value.error)
        // All ten fields are flagged at once, while error names only the first of them.
        assertEquals(10, vm.uiState.value.fieldErrors.size)

        // Puts every field into a valid state; it runs again before each case below, so exactly
        // one field is broken at a time.
        fun fillValid() {
            vm.onEmploymentTypeChange("Salaried")
            vm.onIncomeModeChange("Cash")
            vm.onMonthlyIncomeChange("10000")
            vm.onPoliticallyExposedChange("No")
            vm.onLoanPurposeChange("Travel")
            vm.onPinCodeChange("560 0381") // digits only, six at most
            vm.onFullNameChange("Ram")
            vm.onRelationshipChange("Friend")
            vm.onRefMobileChange("+91 98765-43210") // digits only, ten at most
            vm.onTermsAcceptedChange(true)
        }
        fillValid()
        assertTrue(vm.validate())
        assertNull(vm.uiState.value.error)
        // "560 0381" keeps only its digits, 5600381, then only the first six: 560038.
        assertEquals("560038", vm.uiState.value.pinCode)
        // "+91 98765-43210" keeps its digits, 919876543210, then only the first ten: 9198765432.
        assertEquals("9198765432", vm.uiState.value.refMobileNumber)

        // Each row breaks one field; validate must fail with that field's message, and fieldErrors
        // must hold only that field. For monthly income, both 9999 and a twenty-digit value get
        // the minimum-income message.
        for ((field, breaks, message) in listOf(
            Triple("incomeMode", { vm.onIncomeModeChange("") }, "Please select income mode"),
            Triple("monthlyIncome", { vm.onMonthlyIncomeChange("9999") }, "Minimum monthly income should be ₹10,000"),
            Triple("monthlyIncome", { vm.onMonthlyIncomeChange("99999999999999999999") }, "Minimum monthly income should be ₹10,000"),
            Triple("politicallyExposed", { vm.onPoliticallyExposedChange("") }, "Please select politically exposed status"),
            Triple("loanPurpose", { vm.onLoanPurposeChange("") }, "Please select loan purpose"),
            Triple("pinCode", { vm.onPinCodeChange("56003") }, "Valid 6-digit PIN code required"),
            Triple("fullName", { vm.onFullNameChange("Ra") }, "Reference full name should be at least 3 characters"),
            Triple("relationship", { vm.onRelationshipChange("") }, "Please select reference relationship"),
            Triple("refMobileNumber", { vm.onRefMobileChange("98765") }, "Valid 10-digit reference mobile required"),
            Triple("termsAccepted", { vm.onTermsAcceptedChange(false) }, "Please accept the terms and conditions"),
        )) {
            fillValid()
            breaks()
            assertFalse(field, vm.validate())
            assertEquals(field, message, vm.uiState.value.error)
            assertEquals(setOf(field), vm.uiState.value.fieldErrors)
        }
    }
}
