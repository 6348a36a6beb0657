/*
 * Runs the basic information step of an application flow: it pre-fills a form of reference
 * contact, financial and personal fields from stored data, tracks edits, validates, saves and
 * submits. loadData first checks the application status and either sends the user to a later stage
 * or merges stored section data into the form. Each field handler writes one value into the shared
 * state, marks its section as edited and clears that field's error. onContinue runs validate,
 * saves through buildRequest only when nothing is stored yet or a section changed, then submits
 * the application and emits a Goto event with the stage the repository reports. All state lives in
 * one StateFlow, and one-shot navigation goes through a channel.
 */
package com.ixdaria.alpharupee.basicinformation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationBody
import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationSubmitRequest
import com.ixdaria.alpharupee.basicinformation.data.dto.FinancialIntent
import com.ixdaria.alpharupee.basicinformation.data.dto.FinancialIntentVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.PersonalIdentity
import com.ixdaria.alpharupee.basicinformation.data.dto.PersonalIdentityVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.ReferenceDetails
import com.ixdaria.alpharupee.basicinformation.data.dto.ReferenceDetailsVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.ResidentialAddress
import com.ixdaria.alpharupee.basicinformation.data.dto.TypedField
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.verification.NetworkConfig
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * The repository defaults to the one held by AppModule, so callers such as tests can pass a
 * different instance through the constructor.
 */
class BasicInformationViewModel(
    private val appRepository: ApplicationRepository =
        AppModule.applicationRepository,
) : ViewModel() {

    /**
     * Single source of form state; the handlers change it through update with copy, so each change
     * is applied atomically to the latest value rather than to a stale snapshot.
     */
    private val _uiState =
        MutableStateFlow(BasicInformationUiState())
    val uiState: StateFlow<BasicInformationUiState> =
        _uiState.asStateFlow()

    /**
     * A default Channel has no buffer, so send suspends until the UI collects the event;
     * receiveAsFlow hands each event to only one collector, once.
     */
    private val _events =
        Channel<BasicInformationEvent>()
    val events = _events.receiveAsFlow()

    // ─────────────────────────────────────────
    // LOAD SAVED DATA
    // ─────────────────────────────────────────

    fun loadData() = viewModelScope.launch {

        // Clears any earlier error so a retried load does not keep showing the old message while
        // loading.
        _uiState.update {
            it.copy(isLoading = true, error = null)
        }

        // A failed status fetch stops the load before any stored section data or stage is read.
        val statusResult =
            appRepository.fetchApplicationStatus()

        if (statusResult.isFailure) {

            // The double-bang cannot throw here because isFailure guarantees an exception is
            // present.
            val msg =
                NetworkConfig
                    .parseErrorMessage(statusResult.exceptionOrNull()!!)

            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = "Failed to load application state: $msg"
                )
            }

            return@launch
        }

        val response =
            appRepository.currentEntity()

        // The resume stage decides whether this screen is still the right one to show.
        val resumeStage =
            appRepository.resumeStage()

        // A stage ranked after BASIC_INFORMATION means the user has already passed this step, so
        // loading ends and a Goto event is sent instead of filling the form; isLoading is reset
        // first because send suspends until the event is collected.
        if (resumeStage > AppStage.BASIC_INFORMATION) {
            _uiState.update { it.copy(isLoading = false) }
            _events.send(
                BasicInformationEvent.Goto(resumeStage)
            )
            return@launch
        }

        // Any null along the chain gives false, and only the exact text COMPLETED counts as done.
        val basicInformationCompleted =
            response?.widgetMetadata?.get(
                AppStage.BASIC_INFORMATION.widgetKey
            )?.widgetStatus == "COMPLETED"

        // ---------------- REFERENCE DETAILS ----------------

        val referenceData =
            appRepository.basicInformationReferenceDetailsVendorData()

        // ---------------- FINANCIAL INTENT ----------------

        val financialData =
            appRepository.basicInformationFinancialIntentVendorData()

        // ---------------- PERSONAL DETAILS ----------------

        val personalData =
            appRepository.basicInformationPersonalIdentityVendorData()

        // ---------------- UPDATE UI ----------------

        _uiState.update {

            // Each field takes the stored value when its section and field exist and otherwise
            // keeps the value already in state. isAlreadySaved becomes true if any one of the
            // three sections is stored, which lets onContinue skip the save step. The edited flags
            // are left as they are.
            it.copy(

                // Reference
                fullName =
                    referenceData?.fullName
                        ?: it.fullName,

                refMobileNumber =
                    referenceData?.mobileNumber
                        ?: it.refMobileNumber,

                relationship =
                    referenceData?.relationship
                        ?: it.relationship,

                // Financial
                loanPurpose =
                    financialData?.loanPurpose
                        ?: it.loanPurpose,

                incomeMode =
                    financialData?.incomeMode
                        ?: it.incomeMode,

                employmentType =
                    financialData?.employmentType
                        ?: it.employmentType,

                monthlyIncome =
                    financialData?.monthlyIncome
                        ?: it.monthlyIncome,

                // Personal
                politicallyExposed =
                    personalData?.politicallyExposed
                        ?: it.politicallyExposed,

                currentAddress =
                    personalData?.currentAddress
                        ?: it.currentAddress,

                pinCode =
                    personalData?.pinCode
                        ?: it.pinCode,

                isAlreadySaved =
                    referenceData != null ||
                        financialData != null ||
                        personalData != null,

                basicInformationCompleted =
                    basicInformationCompleted,

                // Loading complete
                isLoading = false
            )
        }
    }

    /**
     * Replaces the whole state with defaults, so values, edited flags, errors and saved markers
     * are all dropped at once.
     */
    fun resetForNewApplication() {
        _uiState.value =
            BasicInformationUiState()
    }

    // ─────────────────────────────────────────
    // REVERSE GEOCODING
    // ─────────────────────────────────────────

    fun fetchLocationData(lat: Double, lon: Double) =
        viewModelScope.launch {

            // A failed lookup is ignored, with no error shown; only the pincode of the result is
            // used, and a null pincode keeps the current one.
            appRepository
                .reverseGeocode(lat, lon)
                .onSuccess { res ->

                    _uiState.update {

                        // Marks the personal section as edited, so a pincode filled in from
                        // location forces a save on the next Continue even when data was already
                        // stored.
                        it.copy(
                            pinCode =
                                res.pincode ?: it.pinCode,

                            personalEdited = true
                        )
                    }
                }
        }

    // ─────────────────────────────────────────
    // FIELD UPDATES
    // ─────────────────────────────────────────

    fun onFullNameChange(v: String) {

        // Removing the field's key clears its highlight as soon as the user edits it; the combined
        // error text set by validate stays until the next validation or load.
        _uiState.update {

            it.copy(
                fullName = v,

                referenceEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "fullName"
            )
        }
    }

    fun onRefMobileChange(v: String) {

        _uiState.update {

            // Keeps digits only, capped at ten. For example, "+91 98765-43210" becomes
            // "919876543210" and is then cut to "9198765432".
            it.copy(
                refMobileNumber =
                    v.filter { c -> c.isDigit() }
                        .take(10),

                referenceEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "refMobileNumber"
            )
        }
    }

    /**
     * Marks the reference section edited, like the other reference handlers.
     */
    fun onRelationshipChange(v: String) {

        _uiState.update {

            it.copy(
                relationship = v,

                referenceEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "relationship"
            )
        }
    }

    /**
     * Loan purpose counts as a financial edit even though buildRequest also sends it inside the
     * personal identity section.
     */
    fun onLoanPurposeChange(v: String) {

        _uiState.update {

            it.copy(
                loanPurpose = v,

                financialEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "loanPurpose"
            )
        }
    }

    fun onIncomeModeChange(v: String) {

        _uiState.update {

            it.copy(
                incomeMode = v,

                financialEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "incomeMode"
            )
        }
    }

    fun onEmploymentTypeChange(v: String) {

        _uiState.update {

            it.copy(
                employmentType = v,

                financialEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "employmentType"
            )
        }
    }

    fun onMonthlyIncomeChange(v: String) {

        _uiState.update {

            // Strips every non-digit with no length cap; "12,500" becomes "12500".
            it.copy(
                monthlyIncome =
                    v.filter { c -> c.isDigit() },

                financialEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "monthlyIncome"
            )
        }
    }

    fun onPoliticallyExposedChange(v: String) {

        _uiState.update {

            it.copy(
                politicallyExposed = v,

                personalEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "politicallyExposed"
            )
        }
    }

    fun onCurrentAddressChange(v: String) {

        _uiState.update {

            // No field error is cleared because validate never checks the address.
            it.copy(
                currentAddress = v,

                personalEdited = true
            )
        }
    }

    fun onPinCodeChange(v: String) {

        _uiState.update {

            // Keeps digits only, capped at six, so "560 0011" becomes "560001".
            it.copy(
                pinCode =
                    v.filter { c -> c.isDigit() }
                        .take(6),

                personalEdited = true,

                fieldErrors =
                    it.fieldErrors -
                        "pinCode"
            )
        }
    }

    fun onTermsAcceptedChange(v: Boolean) {

        _uiState.update {

            // Terms acceptance belongs to no section, so it sets no edited flag and never forces a
            // save; it is also absent from the built request.
            it.copy(
                termsAccepted = v,

                fieldErrors =
                    it.fieldErrors -
                        "termsAccepted"
            )
        }
    }

    // ─────────────────────────────────────────
    // VALIDATION
    // ─────────────────────────────────────────

    fun validate(): Boolean {

        // Checks a snapshot of the current state; values loaded by loadData were not
        // digit-filtered, so these checks are their only gate.
        val s = _uiState.value

        val errors =
            mutableSetOf<String>()

        if (s.employmentType.isBlank()) {
            errors += "employmentType"
        }

        if (s.incomeMode.isBlank()) {
            errors += "incomeMode"
        }

        // A blank value or one below 10000 fails. A value too long for a Long, or with non-digits,
        // turns into 0 and fails too. For example, "9500" fails and "10000" passes.
        if (
            s.monthlyIncome.isBlank() ||
            (
                s.monthlyIncome
                    .toLongOrNull()
                    ?: 0L
                ) < 10000
        ) {
            errors += "monthlyIncome"
        }

        if (s.politicallyExposed.isBlank()) {
            errors += "politicallyExposed"
        }

        if (s.loanPurpose.isBlank()) {
            errors += "loanPurpose"
        }

        // Only the length is checked, so six characters of any kind pass when they come from
        // stored data.
        if (s.pinCode.length != 6) {
            errors += "pinCode"
        }

        // Counts raw characters, spaces included, so "A B" passes.
        if (s.fullName.length < 3) {
            errors += "fullName"
        }

        if (s.relationship.isBlank()) {
            errors += "relationship"
        }

        if (s.refMobileNumber.length != 10) {
            errors += "refMobileNumber"
        }

        if (!s.termsAccepted) {
            errors += "termsAccepted"
        }

        _uiState.update {

            // fieldErrors is replaced as a whole. The message shown is for the first failing key
            // in this when order, not in the order keys were added; if both pinCode and
            // termsAccepted fail, the text is "Valid 6-digit PIN code required".
            it.copy(
                fieldErrors = errors,

                error =
                    when {

                        "employmentType" in errors ->
                            "Please select employment type"

                        "incomeMode" in errors ->
                            "Please select income mode"

                        "monthlyIncome" in errors ->
                            "Minimum monthly income should be ₹10,000"

                        "politicallyExposed" in errors ->
                            "Please select politically exposed status"

                        "loanPurpose" in errors ->
                            "Please select loan purpose"

                        "pinCode" in errors ->
                            "Valid 6-digit PIN code required"

                        "fullName" in errors ->
                            "Reference full name should be at least 3 characters"

                        "relationship" in errors ->
                            "Please select reference relationship"

                        "refMobileNumber" in errors ->
                            "Valid 10-digit reference mobile required"

                        "termsAccepted" in errors ->
                            "Please accept the terms and conditions"

                        else -> null
                    }
            )
        }

        // Returns true only when no check failed, and by then the state already holds a null
        // error.
        return errors.isEmpty()
    }

    // ─────────────────────────────────────────
    // CONTINUE
    // ─────────────────────────────────────────

    fun onContinue() = viewModelScope.launch {

        // validate writes fieldErrors and error itself, so a failed check needs no further
        // state update here.
        if (!validate()) return@launch

        // This snapshot, taken after validation, decides whether a save is needed.
        val s = _uiState.value

        _uiState.update {
            it.copy(
                isLoading = true,
                error = null
            )
        }

        // True if any of the three sections was edited since the last successful save or load.
        val dirty =
            s.referenceEdited ||
                s.financialEdited ||
                s.personalEdited

        // Save only when nothing is stored yet or something changed since the last save
        if (!s.isAlreadySaved || dirty) {

            // Result.onFailure is inline, so return@launch inside it ends the whole coroutine and
            // neither the saved markers nor the submit step are reached.
            appRepository
                .submitBasicInformation(
                    buildRequest()
                )
                .onFailure { ex ->

                    val msg =
                        NetworkConfig
                            .parseErrorMessage(ex)

                    // Clears loading and shows the parsed error prefixed with "Save failed".
                    _uiState.update {

                        it.copy(
                            isLoading = false,

                            error =
                                "Save failed: $msg"
                        )
                    }

                    return@launch
                }

            // After a successful save the edited flags reset and the data counts as stored, so a
            // retry after a failed submit skips saving again.
            _uiState.update {

                it.copy(
                    referenceEdited = false,

                    financialEdited = false,

                    personalEdited = false,

                    isAlreadySaved = true,

                    basicInformationCompleted = true
                )
            }
        }

        // isSubmitting is set only once saving has succeeded or was skipped.
        _uiState.update {

            it.copy(
                isSubmitting = true
            )
        }

        // Submission runs whether or not a save happened in this call.
        appRepository
            .submitApplication()
            .onFailure { ex ->

                val msg =
                    NetworkConfig
                        .parseErrorMessage(ex)

                // Both flags are cleared on failure so the form becomes usable again for a retry.
                _uiState.update {

                    it.copy(
                        isLoading = false,

                        isSubmitting = false,

                        error =
                            "Submission failed: $msg"
                    )
                }

                return@launch
            }

        // Both progress flags are cleared before the event is sent, because send suspends until
        // the event is collected.
        _uiState.update {

            it.copy(
                isLoading = false,

                isSubmitting = false
            )
        }

        // The stage is read again after submitting, so navigation goes to wherever the repository
        // now reports.
        _events.send(
            BasicInformationEvent.Goto(
                appRepository.resumeStage()
            )
        )
    }

    // ─────────────────────────────────────────
    // REQUEST BUILDER
    // ─────────────────────────────────────────

    private fun buildRequest():
        BasicInformationSubmitRequest {

        // Reads state again rather than using the snapshot in onContinue; it is only called after
        // validate passed.
        val s = _uiState.value

        // One timestamp is shared by all three vendor sections so their savedOn values match. It
        // uses the ISO-8601 text of an Instant.
        val now =
            Clock.System.now().toString()

        // Each value is sent twice: once as a TypedField with a data type tag and once as a raw
        // text copy inside its section's vendorData, along with that section's edited flag. Loan
        // purpose appears in both the financial and personal sections.
        return BasicInformationSubmitRequest(

            basicInformation = BasicInformationBody(

                referenceDetails =
                    ReferenceDetails(

                        full_name =
                            TypedField(
                                dataType = "String",
                                value =
                                    s.fullName
                            ),

                        mobile_number =
                            TypedField(
                                dataType = "Integer",
                                value =
                                    s.refMobileNumber
                            ),

                        relationship =
                            TypedField(
                                dataType = "String",
                                value =
                                    s.relationship
                            ),

                        vendorData =
                            ReferenceDetailsVendorData(

                                fullName =
                                    s.fullName,

                                mobileNumber =
                                    s.refMobileNumber,

                                relationship =
                                    s.relationship,

                                userEdited =
                                    s.referenceEdited,

                                savedOn =
                                    now
                            )
                    ),

                financialIntent =
                    FinancialIntent(

                        income_mode =
                            TypedField(
                                dataType = "ReferenceCode",
                                value =
                                    s.incomeMode
                            ),

                        employment_type =
                            TypedField(
                                dataType = "ReferenceCode",
                                value =
                                    s.employmentType
                            ),

                        monthly_income =
                            TypedField(
                                dataType = "BigDecimal",
                                value =
                                    s.monthlyIncome
                            ),

                        vendorData =
                            FinancialIntentVendorData(

                                loanPurpose =
                                    s.loanPurpose,

                                incomeMode =
                                    s.incomeMode,

                                employmentType =
                                    s.employmentType,

                                monthlyIncome =
                                    s.monthlyIncome,

                                userEdited =
                                    s.financialEdited,

                                savedOn =
                                    now
                            )
                    ),

                personalIdentity =
                    PersonalIdentity(

                        politically_exposed =
                            TypedField(
                                dataType = "ReferenceCode",
                                value =
                                    s.politicallyExposed
                            ),

                        loanpurpose =
                            TypedField(
                                dataType = "ReferenceCode",
                                value =
                                    s.loanPurpose
                            ),

                        vendorData =
                            PersonalIdentityVendorData(

                                politicallyExposed =
                                    s.politicallyExposed,

                                currentAddress =
                                    s.currentAddress,

                                pinCode =
                                    s.pinCode,

                                userEdited =
                                    s.personalEdited,

                                savedOn =
                                    now
                            )
                    ),

                residentialAddress =
                    ResidentialAddress(

                        pin_code =
                            TypedField(
                                dataType = "PinCode",
                                value =
                                    s.pinCode
                            ),

                        current_address =
                            TypedField(
                                dataType = "String",
                                value =
                                    s.currentAddress
                            )
                    )
            )
        )
    }
}
