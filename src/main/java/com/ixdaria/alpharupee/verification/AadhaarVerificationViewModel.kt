/*
 * Runs the Aadhaar step of a loan application. It gets the holder's Aadhaar data through
 * DigiLocker, checks it against the Aadhaar linked to PAN, shows it for confirmation and then
 * submits it through the application repository. All screen data is one immutable state object in
 * a StateFlow that methods replace by copying, while navigation goes out once through a channel.
 * Data comes by one of three routes: OVSE (start, poll status, fetch result), DigiBoost (open a
 * session, run the SDK, download by the session's client id) or an auth code (exchange, fetch
 * documents, pick the Aadhaar). Each route's data passes validateAadhaarWithPan before being
 * stored for onContinueFromSuccess.
 */
package com.ixdaria.alpharupee.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.getPlatform
import com.ixdaria.alpharupee.kmpLog
import com.ixdaria.alpharupee.verification.data.dto.AadhaarImageValue
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.AadhaarVendorData
import com.ixdaria.alpharupee.verification.data.dto.Age
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * ViewModel for Aadhaar Verification screen
 */
class AadhaarVerificationViewModel(
    private val appRepository: ApplicationRepository = AppModule.applicationRepository,
    private val digiLockerService: DigiLockerService = DigiLockerService()
) : ViewModel() {

    // UI STATE: Single source of truth
    private val _uiState = MutableStateFlow(AadhaarVerificationUiState())
    /**
     * Read-only view of the state. Writes go through _uiState, either by update on the latest
     * value or by copying a snapshot taken earlier in the method and assigning value, in which
     * case fields changed since the snapshot are reset to the snapshot's values.
     */
    val uiState: StateFlow<AadhaarVerificationUiState> = _uiState.asStateFlow()

    // NAVIGATION EVENTS: One-time actions (navigation) - never affects UI state
    private val _events = Channel<AadhaarEvent>()
    /**
     * The channel has default capacity, so send suspends until a collector receives the event.
     * receiveAsFlow hands each event to a single collector, so navigation is delivered once and is
     * not replayed to a later collector.
     */
    val events: Flow<AadhaarEvent> = _events.receiveAsFlow()

    /**
     * Strips everything but digits and keeps only the last four behind eight X characters, so
     * "xxxx xxxx 1234" becomes "XXXXXXXX1234". Fewer than four digits returns the input unchanged,
     * not the stripped digits, and null returns an empty string. Feeding the output back in gives
     * the same string, which lets the restore in init reformat an already saved value.
     */
    private fun formatAadhaarMasked(aadhaar: String?): String {
        if (aadhaar == null) return ""
        val clean = aadhaar.filter { it.isDigit() }
        return if (clean.length >= 4) "XXXXXXXX" + clean.takeLast(4) else aadhaar
    }

    /**
     * Restores what the repository saved for this step so that returning to the screen shows the
     * earlier result. With no saved vendor data the default state is kept. downloadedAadhaarData
     * is not restored, so onContinueFromSuccess returns at once until a new download sets it.
     */
    init {
        viewModelScope.launch {
            val vendorData = appRepository.aadhaarVendorData()
            if (vendorData != null) {
                // A saved transactionId counts as proof of an earlier verification.
                // onContinueFromSuccess always fills it from the download's client_id, so any
                // record it saved restores as SUCCESS. showSuccessScreen stays false so a restored
                // state does not reopen the success screen.
                _uiState.update { currentState ->
                    currentState.copy(
                        verificationStatus = if (vendorData.transactionId != null) {
                            VerificationStatus.SUCCESS
                        } else {
                            VerificationStatus.NOT_STARTED
                        },
                        showSuccessScreen = false,

                        // Restore fetched data so it's not null for subsequent save requests
                        displayFullName = vendorData.displayFullName ?: "",
                        displayFullAddress = vendorData.displayAddress ?: "",
                        profileImageBase64 = vendorData.profileImageBase64,
                        displayVerificationStatus = vendorData.verificationStatus,
                        maskedAadhaarNumber = formatAadhaarMasked(vendorData.maskedAadhaarNumber),
                        displayGender = vendorData.displayGender ?: "",
                        displayDob = vendorData.displayDob ?: "",
                        verifiedAt = vendorData.verifiedAt
                    )
                }
            }
        }
    }

    /**
     * Replaces the whole state with defaults, including restored display data, the mismatch flag
     * and DigiBoost session fields. Repository data and coroutines already running in
     * viewModelScope are left as they are.
     */
    fun resetForNewApplication() {
        _uiState.value = AadhaarVerificationUiState()
    }

    /**
     * Reset the Aadhaar input and the transient loading, error and mismatch flags.
     */
    fun resetAadhaarState() {
        // Display data, verificationStatus, downloadedAadhaarData and the DigiBoost fields are
        // kept, so a finished verification survives this reset.
        _uiState.update { currentState ->
            currentState.copy(
                aadhaarNumber = "",
                isLoading = false,
                errorMessage = null,
                isDigiLockerAuthInProgress = false,
                isAadhaarPanMismatch = false
            )
        }
    }

    /**
     * Only hides the success screen. downloadedAadhaarData stays set, so onContinueFromSuccess can
     * still submit afterwards.
     */
    fun resetSuccessScreenState() {
        _uiState.update {
            it.copy(
                showSuccessScreen = false
            )
        }
    }

    /**
     * Saves the confirmed download and moves on. If the repository already marks the Aadhaar
     * widget COMPLETED, nothing is saved and the flow goes straight to the resume stage. Otherwise
     * vendor data and a KYC payload are built from the download, submitted, and on success the
     * resume stage is sent as a Goto event.
     */
    fun onContinueFromSuccess() {
        // Does nothing unless one of the download routes stored data that passed the PAN check.
        val aadhaarData = _uiState.value.downloadedAadhaarData ?: return
        viewModelScope.launch {
            // Loading is set before the first repository call. Each branch below, the early exit,
            // success and failure, clears it again.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // CHECK: If stage is already COMPLETED, skip data save and go to next stage
            val currentEntity = appRepository.currentEntity()
            // A null entity, absent widget metadata or a missing AADHAAR key all give null, which
            // is not "COMPLETED", so the save path runs.
            val aadhaarStatus = currentEntity?.widgetMetadata?.get(AppStage.AADHAAR.widgetKey)?.widgetStatus

            // The comparison is exact and case-sensitive, so "completed" in lower case does not
            // skip the save.
            if (aadhaarStatus == "COMPLETED") {
                _uiState.update { it.copy(isLoading = false, showSuccessScreen = false) }
                val nextStage = appRepository.resumeStage()
                // send suspends until the screen collects the event, and the coroutine ends right
                // after.
                _events.send(AadhaarEvent.Goto(nextStage))
                return@launch
            }

            // Instant.toString gives an ISO-8601 UTC timestamp. The same value is used for every
            // timestamp in the vendor data and as both savedOn and verifiedOn of
            // the request.
            val now = Clock.System.now().toString()
            val xmlData = aadhaarData.aadhaar_xml_data
            // The masked form is computed once and used both as the vendor data's number and as
            // aadharNumber in the payload, so both carry only the last four digits.
            val maskedAadhaar = formatAadhaarMasked(xmlData.masked_aadhaar)

            // transactionId is always the download's client_id. clientId prefers the DigiBoost
            // session id held in state, so outside the DigiBoost route both are the same value.
            // successStatus stays null unless startDigiboostFlow set it.
            val vendorData = AadhaarVendorData(
                source = "DIGILOCKER",
                transactionId = aadhaarData.client_id,
                clientId = _uiState.value.digiboostClientId ?: aadhaarData.client_id,
                successStatus = _uiState.value.digiboostSuccessStatus,
                fetchedAt = now,
                maskedAadhaarNumber = maskedAadhaar,
                displayFullName = xmlData.full_name,
                displayGender = xmlData.gender,
                displayDob = xmlData.dob,
                displayAddress = xmlData.full_address,
                savedOn = now,
                verificationStatus = "Verified via DigiLocker",
                verifiedAt = now,
                profileImageBase64 = xmlData.profile_image
            )

            // Split on single spaces: "A B C" gives first name "A", middle name "B" and last name
            // "C"; any further words between first and last go to the middle name. A one-word
            // name, or a name ending in a space, gives an empty last name.
            val names = xmlData.full_name.split(" ")
            val primaryContactFirstName = names.firstOrNull() ?: ""
            // Empty strings from repeated spaces are kept. "A  B" splits into "A", "" and "B",
            // giving first name "A", an empty middle name and last name "B". "A B C D" gives
            // middle name "B C".
            val primaryContactMiddleName = if (names.size > 2) names.subList(1, names.size - 1).joinToString(" ") else ""
            val primaryContactLastName = if (names.size > 1) names.last() else ""

            val dob = xmlData.dob
            // An unparsable or blank date of birth does not stop the submission. calculateAge
            // returns zero years and zero months instead.
            val age = calculateAge(dob)

            // Fully qualified because this package has its own AadhaarData type for the downloaded
            // data. address1 takes the first 40 characters and address2 the rest, so a
            // 95-character address splits into 40 and 55.
            val aadhaarPayloadData = com.ixdaria.alpharupee.verification.data.dto.AadhaarData(
                aadharNumber = maskedAadhaar,
                firstName = primaryContactFirstName,
                middleName = primaryContactMiddleName,
                lastName = primaryContactLastName,
                gender = xmlData.gender,
                dateOfBirth = dob,
                age = age,
                fathersName = null,
                phoneNumber = aadhaarData.digilocker_metadata.mobile_number ?: "",
                address1 = xmlData.full_address.take(40),
                address2 = if (xmlData.full_address.length > 40) xmlData.full_address.substring(40) else "",
                country = xmlData.address?.country ?: "India",
                countryCode = "",
                state = xmlData.address?.state ?: "",
                stateCode = "",
                city = xmlData.address?.dist ?: "",
                cityCode = "",
                pincode = xmlData.zip,
                district = xmlData.address?.dist ?: "",
                districtCode = "",
                aadharFrontImage = AadhaarImageValue(
                    id = "1191",
                    bucketName = null,
                    fileName = "aadhaar-front.jpg",
                    fileSize = 143229,
                    type = "image/png",
                    path = null,
                    source = null,
                    dataType = "FileUpload",
                    documentCheckListId = "51"
                ),
                aadharBackImage = AadhaarImageValue(
                    id = "1192",
                    bucketName = null,
                    fileName = "aadhaar-back.jpg",
                    fileSize = 143229,
                    type = "image/png",
                    path = null,
                    source = null,
                    dataType = "FileUpload",
                    documentCheckListId = "52"
                )
            )

            // The request marks the KYC as primary, verified and DigiLocker-sourced. In the
            // payload above, city and district both come from address.dist. Country falls back to
            // India only when the address object is null, so an OVSE result whose address lacks a
            // country, which convertOvseResultToAadhaarData turns into an empty string, sends an
            // empty country.
            val request = AadhaarSubmitRequest(
                kycType = "PRIMARY",
                kycSource = "AADHAAR",
                isVerified = true,
                savedOn = now,
                verifiedOn = now,
                kycMode = "DIGILOCKER",
                vendorData = vendorData,
                data = aadhaarPayloadData,
                category = null,
                verifiedBy = "DIGILOCKER"
            )

            // On success, step 4 is recorded and the next stage comes from the repository, not
            // from a fixed screen. On failure, the parsed message is shown and showSuccessScreen
            // is left as it was, so the user can press continue again.
            appRepository.submitAadhaar(request).onSuccess {
                _uiState.update { it.copy(currentStep = 4, isLoading = false, showSuccessScreen = false) }
                // Navigate to the stage the repository resumes at
                val nextStage = appRepository.resumeStage()
                _events.send(AadhaarEvent.Goto(nextStage))
            }.onFailure { e ->
                val message = NetworkConfig.parseErrorMessage(e)
                _uiState.update { it.copy(isLoading = false, errorMessage = message) }
            }
        }
    }

    /**
     * Turns a date-of-birth string into whole years and months up to today. Day-first dates are
     * first rewritten to ISO form. Any parsing failure yields Age(0, 0) rather than an exception.
     */
    private fun calculateAge(dobInput: String): Age {
        return try {
            // Expected formats: YYYY-MM-DD, DD-MM-YYYY, DD/MM/YYYY
            var dobString = dobInput
            if (dobString.contains("-") || dobString.contains("/")) {
                // Both separators are accepted in one split, so a mixed value like DD-MM/YYYY also
                // gives three parts.
                val parts = dobString.split("-", "/")
                if (parts.size == 3) {
                    // Convert DD-MM-YYYY to YYYY-MM-DD if needed
                    if (parts[0].length != 4) {
                        val d = parts[0].padStart(2, '0')
                        val m = parts[1].padStart(2, '0')
                        val y = parts[2]
                        dobString = "$y-$m-$d"
                    }
                }
            }

            // Take first 10 characters if it's an ISO datetime string
            val cleanDob = dobString.take(10)
            // Throws on anything that is not an ISO date, which the catch below turns into a zero
            // age.
            val birthDate = LocalDate.parse(cleanDob)
            // Today is taken in the device's default time zone, so near midnight the age can
            // differ from one computed in UTC.
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

            // A month counts only once its day is reached, as in the PAN step.
            var years = today.year - birthDate.year
            var months = today.monthNumber - birthDate.monthNumber
            // Birth on day 20 of month 3, and today day 10 of month 3 some 30 years later: years
            // is 30 and months 0, the day is not yet reached so months becomes -1, and the step
            // below gives 29 years and 11 months.
            if (today.dayOfMonth < birthDate.dayOfMonth) months--

            if (months < 0) {
                years--
                months += 12
            }

            Age(years = years, months = months)
        } catch (e: Exception) {
            // Any failure above, including a blank or malformed date, lands here.
            Age(0, 0)
        }
    }

    /**
     * Update user input Aadhaar number
     */
    fun onAadhaarNumberChange(aadhaarNumber: String) {
        // The raw input is stored as typed, and validity is recomputed on every change. Spaced
        // input such as "1234 5678 9012" is invalid because the pattern accepts exactly twelve
        // digits and nothing else.
        _uiState.value = _uiState.value.copy(
            aadhaarNumber = aadhaarNumber,
            isAadhaarValid = isValidAadhaarNumber(aadhaarNumber)
        )
    }

    /**
     * Update consent checkbox
     */
    fun onConsentChange(checked: Boolean) {
        _uiState.update { it.copy(isConsentChecked = checked) }
    }

    /**
     * Validate Aadhaar number format
     */
    private fun isValidAadhaarNumber(aadhaarNumber: String): Boolean {
        // Aadhaar number is 12 digits
        return Regex("^[0-9]{12}$").matches(aadhaarNumber)
    }

    /**
     * Validate Aadhaar data completeness:
     * name, DOB and masked Aadhaar number, DigiLocker metadata name and client ID must be present
     */
    private fun validateAadhaarData(aadhaarData: AadhaarData): Boolean {
        // A record counts as complete only when name, date of birth and masked number in the XML
        // data are non-blank. The metadata name, which may be null, and the client id must also be
        // present. The first missing field returns false.
        if (aadhaarData.aadhaar_xml_data.full_name.isBlank() ||
            aadhaarData.aadhaar_xml_data.dob.isBlank() ||
            aadhaarData.aadhaar_xml_data.masked_aadhaar.isBlank()
        ) {
            return false
        }

        if (aadhaarData.digilocker_metadata.name.isNullOrBlank() || aadhaarData.client_id.isBlank()) {
            return false
        }

        return true
    }

    /**
     * Convert OVSE result data to AadhaarData format
     */
    private fun convertOvseResultToAadhaarData(ovseResult: OvseResultData): AadhaarData {
        // Missing OVSE fields become empty strings. year_of_birth is the first four characters of
        // dob (all of a shorter one), and "1900" only when dob is null.
        return AadhaarData(
            client_id = ovseResult.client_id,
            digilocker_metadata = DigilockerMetadata(
                name = ovseResult.full_name ?: "",
                gender = ovseResult.gender ?: "",
                dob = ovseResult.dob ?: "",
                mobile_number = ovseResult.mobile ?: ""
            ),
            aadhaar_xml_data = AadhaarXmlData(
                full_name = ovseResult.full_name ?: "",
                care_of = ovseResult.care_of ?: "",
                dob = ovseResult.dob ?: "",
                yob = ovseResult.dob?.take(4) ?: "1900",
                zip = ovseResult.pincode ?: "",
                profile_image = ovseResult.profile_image ?: "",
                gender = ovseResult.gender ?: "",
                masked_aadhaar = ovseResult.enrolment_number ?: "",
                full_address = ovseResult.full_address ?: "",
                father_name = ovseResult.care_of ?: "",
                address = Address(
                    country = ovseResult.address?.country ?: "",
                    dist = ovseResult.address?.district ?: "",
                    state = ovseResult.address?.state ?: "",
                    po = ovseResult.address?.po_name ?: "",
                    loc = ovseResult.address?.locality ?: "",
                    vtc = ovseResult.address?.vtc ?: "",
                    subdist = ovseResult.address?.sub_district ?: "",
                    street = ovseResult.address?.street ?: "",
                    house = ovseResult.address?.building ?: "",
                    landmark = ovseResult.address?.landmark ?: ""
                )
            ),
            xml_url = ""
        )
    }

    /**
     * Parse API error response to show user-friendly message
     */
    private fun parseApiError(error: Throwable): String {
        // A throwable without a message still goes through the checks below, using the fallback
        // text.
        val message = error.message ?: "Unknown error occurred"

        // Branches are tried in order and the first substring match wins. A message containing
        // both "404" and "timeout" is reported as a missing client ID, not as a network error.
        return when {
            message.contains("401", ignoreCase = true) ||
            message.contains("unauthorized", ignoreCase = true) -> {
                "Authentication failed. Please check your Bearer token."
            }
            message.contains("403", ignoreCase = true) ||
            message.contains("forbidden", ignoreCase = true) -> {
                "Access denied. Insufficient permissions."
            }
            message.contains("404", ignoreCase = true) ||
            message.contains("not found", ignoreCase = true) -> {
                "Client ID not found. Please verify the client ID."
            }
            message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) -> {
                "Network error. Please check your internet connection and try again."
            }
            message.contains("json", ignoreCase = true) ||
            message.contains("parse", ignoreCase = true) -> {
                "Invalid response format from server."
            }
            else -> {
                "Failed to download Aadhaar: $message"
            }
        }
    }

    // ========== OVSE Auth Functions ==========

    /**
     * Initiate OVSE flow
     * Uses Lorlavex API for DigiLocker authentication
     */
    fun initiateOvseAuth(channel: String = "qr") {
        // Snapshot taken before launch. Every later assignment in this method copies from it, not
        // from the latest state.
        val currentState = _uiState.value

        // Validate credentials first
        if (!LorlavexConfig.validateCredentials()) {
            // No request is made without credentials. Only the error is set and the loading flags
            // are untouched.
            _uiState.value = currentState.copy(
                errorMessage = "Lorlavex API credentials not configured"
            )
            return
        }

        viewModelScope.launch {
            // isDigiLockerAuthInProgress stays true from here through polling. Only failure paths
            // and the end of polling clear it.
            _uiState.value = currentState.copy(
                isLoading = true,
                errorMessage = null,
                isDigiLockerAuthInProgress = true
            )

            // On success, qr_data is stored as the auth URL and the OVSE client id in clientId.
            // The same coroutine then suspends inside pollOvseStatus for up to 30 polls before
            // this method's work ends.
            digiLockerService.initiateOvseAuth(channel).onSuccess { response ->
                if (response.success && response.data != null) {
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        digiLockerAuthUrl = response.data.qr_data,
                        clientId = response.data.client_id,
                        isDigiLockerAuthInProgress = true
                    )

                    // Start polling for status updates
                    pollOvseStatus(response.data.client_id)
                } else {
                    // A reply without success or without data is treated as an error. The server
                    // message is used when present.
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        errorMessage = response.message ?: "Failed to initiate authentication",
                        isDigiLockerAuthInProgress = false
                    )
                }
            }.onFailure { error ->
                val message = NetworkConfig.parseErrorMessage(error)
                _uiState.value = currentState.copy(
                    isLoading = false,
                    errorMessage = message,
                    isDigiLockerAuthInProgress = false
                )
            }
        }
    }

    /**
     * Poll OVSE status until completion or timeout
     */
    private suspend fun pollOvseStatus(clientId: String) {
        // 30 attempts at 10 s each give about 300 s, or five minutes, of polling. The counter only
        // advances on "pending" or "callback_received"; every other status, and a failed status
        // check, returns from the function.
        val maxAttempts = 30 // 5 minutes with 10-second intervals
        // The counter advances only on the statuses that mean waiting. Every other outcome returns
        // from inside the loop.
        var attempts = 0

        while (attempts < maxAttempts) {
            // The delay comes before the check, so the first status request goes out ten seconds
            // after initiation, and the last of 30 after about 300 seconds.
            delay(10000) // Wait 10 seconds between polls

            digiLockerService.checkOvseStatus(clientId).onSuccess { response ->
                when (response.data.status) {
                    "completed" -> {
                        // Fetch and process the OVSE result
                        digiLockerService.getOvseResult(clientId).onSuccess { resultData ->
                            val aadhaarData = convertOvseResultToAadhaarData(resultData.data)
                            // The OVSE result is reshaped into the same AadhaarData the other
                            // routes produce, so the PAN check and the success screen handle all
                            // routes alike.
                            val xmlData = aadhaarData.aadhaar_xml_data

                            // STAGE LOCK CHECK: Aadhaar must match the one linked to PAN before advancing
                            val isAadhaarMatching = validateAadhaarWithPan(xmlData.masked_aadhaar)

                            // On a match, the data is stored and the success screen shown.
                            // downloadedAadhaarData set here is what onContinueFromSuccess later
                            // submits.
                            if (isAadhaarMatching) {
                                _uiState.value = _uiState.value.copy(
                                    isLoading = false,
                                    verificationStatus = VerificationStatus.SUCCESS,
                                    currentStep = 3,
                                    downloadedAadhaarData = aadhaarData,
                                    isDigiLockerAuthInProgress = false,
                                    showSuccessScreen = true,
                                    displayFullName = xmlData.full_name,
                                    displayFullAddress = xmlData.full_address,
                                    profileImageBase64 = xmlData.profile_image,
                                    displayVerificationStatus = "Verified via DigiLocker",
                                    maskedAadhaarNumber = formatAadhaarMasked(xmlData.masked_aadhaar)
                                )
                            } else {
                                // On a mismatch, validateAadhaarWithPan has already set
                                // isAadhaarPanMismatch and cleared loading. Here only the auth
                                // view is closed, and no data is stored.
                                _uiState.value = _uiState.value.copy(
                                    isLoading = false,
                                    isDigiLockerAuthInProgress = false
                                )
                            }
                        }.onFailure { error ->
                            kmpLog("AADHAAR_VERIFY", "❌ OVSE result failure: ${error.message}")
                            // Reads the latest state, since polling has suspended many times since
                            // the method started.
                            val state = _uiState.value
                            val message = NetworkConfig.parseErrorMessage(error)
                            _uiState.value = state.copy(
                                isLoading = false,
                                errorMessage = message,
                                isDigiLockerAuthInProgress = false
                            )
                        }
                        // Polling ends after "completed" whether or not the result fetch
                        // succeeded.
                        return
                    }
                    "failed" -> {
                        // The server's status description is appended so the user sees why the
                        // verification failed.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "OVSE verification failed: ${response.data.status_description}",
                            isDigiLockerAuthInProgress = false
                        )
                        return
                    }
                    "expired" -> {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "OVSE verification expired",
                            isDigiLockerAuthInProgress = false
                        )
                        return
                    }
                    "pending", "callback_received" -> {
                        // Continue polling
                        attempts++
                    }
                    else -> {
                        // Any status outside the listed ones stops polling instead of waiting for
                        // the timeout.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "Unknown OVSE status: ${response.data.status}",
                            isDigiLockerAuthInProgress = false
                        )
                        return
                    }
                }
            }.onFailure { error ->
                kmpLog("AADHAAR_VERIFY", "❌ OVSE status poll failure: ${error.message}")
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Failed to check OVSE status: ${error.message}",
                    isDigiLockerAuthInProgress = false
                )
                // The error is shown and the view closed, so polling ends here as on "failed".
                return
            }
        }

        // Timeout reached
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            errorMessage = "OVSE verification timed out",
            isDigiLockerAuthInProgress = false
        )
    }

    /**
     * Handle DigiLocker callback; direct DigiLocker authentication is not configured,
     * so this only reports an error
     */
    fun handleDigiLockerCallback(sessionId: String) {
        // No network work happens here. Only the fixed error is shown and loading cleared.
        val currentState = _uiState.value
        viewModelScope.launch {
            _uiState.value = currentState.copy(
                isLoading = false,
                errorMessage = "DigiLocker authentication is not configured. Please enter a real client ID from Lorlavex console."
            )
        }
    }

    /**
     * Reset DigiLocker, OVSE and DigiBoost authentication state
     */
    fun resetDigiLockerAuth() {
        // Clears the fields of every SDK route. The verification result, display data,
        // downloadedAadhaarData, loading and error are left as they are.
        _uiState.value = _uiState.value.copy(
            digiLockerAuthUrl = null,
            clientId = null,
            isDigiLockerAuthInProgress = false,
            isDigiLockerSdkFlow = false,
            digiLockerAccessToken = null,
            isDigiboostFlow = false,
            digiboostToken = null,
            digiboostClientId = null,
            digiboostSuccessStatus = null
        )
    }

    /**
     * Start DigiBoost SDK flow:
     * 1. Initialize DigiBoost session with backend to get token
     * 2. Token is returned via uiState.digiboostToken in the UI
     */
    fun startDigiboostFlow() {
        // Snapshot for the error paths below. The success path copies the latest state instead.
        val currentState = _uiState.value
        // Decided by the platform name. On iOS the OVSE web channel runs instead, and this method
        // changes no state itself.
        if (getPlatform().name.contains("iOS", ignoreCase = true)) {
            // iOS falls back to OVSE
            initiateOvseAuth("web")
            return
        }

        viewModelScope.launch {
            _uiState.value = currentState.copy(
                isLoading = true,
                errorMessage = null
            )

            // 1. Get current entity id + type from repository
            val entity = appRepository.currentEntity()
            // If the entity is null, its value is null too and the error below follows, so the
            // default type is used only when an entity exists without a type.
            val entityType = entity?.entityType ?: "LOAN-APPLICATION"
            val entityTypeValue = entity?.entityTypeValue

            // Both null and blank values stop the flow before any request, since the backend
            // session needs the entity value.
            if (entityTypeValue.isNullOrBlank()) {
                _uiState.value = currentState.copy(
                    isLoading = false,
                    errorMessage = "Loan application ID is unavailable. Please restart the application."
                )
                return@launch
            }

            digiLockerService.initializeDigiBoost(entityType, entityTypeValue).onSuccess { response ->
                val token = response.getSdkData()?.token
                // The client id read here is kept as digiboostClientId. onDigiboostSdkSuccess
                // later downloads with it, and onContinueFromSuccess sends it as the vendor
                // clientId.
                val clientId = response.getEffectiveClientId()

                // All three conditions must hold. A successful reply with a token but no client id
                // still takes the error path, because a later download would have no id to use.
                if (response.getSuccessStatus() && !token.isNullOrBlank() && !clientId.isNullOrBlank()) {
                    // Token + clientId OK: show the SDK
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isDigiboostFlow = true,
                        digiboostToken = token,
                        digiboostClientId = clientId,
                        digiboostSuccessStatus = true
                    )
                } else {
                    // Initialization failed (session not created) - do NOT launch SDK
                    kmpLog("AADHAAR_VERIFY", "DigiBoost initialization failed: ${response.getResponseMessage()}")
                    // The reported success status is stored even on failure, and isDigiboostFlow
                    // stays as in the snapshot, so the SDK is not opened.
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        digiboostSuccessStatus = response.getSuccessStatus(),
                        errorMessage = response.getResponseMessage() ?: "Failed to initialize DigiBoost"
                    )
                }
            }.onFailure { error ->
                kmpLog("AADHAAR_VERIFY", "DigiBoost initialization exception: ${error.message}")
                val state = _uiState.value
                val message = NetworkConfig.parseErrorMessage(error)
                // Uses the latest state, so fields set while the request ran are kept.
                _uiState.value = state.copy(
                    isLoading = false,
                    errorMessage = message
                )
            }
        }
    }

    /**
     * Triggered when DigiBoost SDK calls onSuccess.
     * Downloads the client's Aadhaar data using the DigiBoost client_id.
     *
     * @param signedResponse The signed_response JWT from the SDK onSuccess callback
     */
    fun onDigiboostSdkSuccess(signedResponse: String) {
        // The SDK also closes with RESULT_OK when the session fails, its error JSON in
        // signedResponse; that is an error, not a reason to download.
        if (signedResponse.trim().startsWith("{") && !signedResponse.contains("\"status_code\":200")) {
            // The match is literal. Error JSON, or JSON written with a space as in "status_code":
            // 200, goes to the error handler. A JWT does not start with a brace and passes.
            handleDigiLockerSdkError("SDK Error: $signedResponse")
            return
        }
        // Returns silently when no DigiBoost session was initialized, since the download needs its
        // client id.
        val clientId = _uiState.value.digiboostClientId ?: return
        viewModelScope.launch {
            // The SDK view is closed before the download starts, so a failure below shows an error
            // without the SDK.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                isDigiboostFlow = false
            )

            // The download's client_id becomes transactionId when the data is submitted.
            digiLockerService.downloadDigiBoostAadhaar(clientId).onSuccess { response ->
                if (response.success && response.data != null) {
                    val aadhaarData = response.data
                    val xmlData = aadhaarData.aadhaar_xml_data
                    val isAadhaarMatching = validateAadhaarWithPan(xmlData.masked_aadhaar)

                    // On a match, the data is stored and the success screen is shown. A mismatch
                    // has already set the mismatch flag inside validateAadhaarWithPan.
                    if (isAadhaarMatching) {
                        // Success screen state
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            verificationStatus = VerificationStatus.SUCCESS,
                            currentStep = 3,
                            downloadedAadhaarData = aadhaarData,
                            showSuccessScreen = true,
                            displayFullName = xmlData.full_name,
                            displayFullAddress = xmlData.full_address,
                            profileImageBase64 = xmlData.profile_image,
                            displayVerificationStatus = "Verified via DigiLocker",
                            maskedAadhaarNumber = formatAadhaarMasked(xmlData.masked_aadhaar)
                        )
                    } else {
                        // Only loading is cleared. The mismatch flag set during the PAN check
                        // drives what the user sees.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false
                        )
                    }
                } else {
                    kmpLog("AADHAAR_VERIFY", "❌ DigiBoost download failed: ${response.message}")
                    // A reply without success or data shows the server message, or a generic one
                    // when it is absent.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = response.message ?: "Verification failed"
                    )
                }
            }.onFailure { error ->
                kmpLog("AADHAAR_VERIFY", "❌ DigiBoost download exception: ${error.message}")
                val state = _uiState.value
                val message = NetworkConfig.parseErrorMessage(error)
                _uiState.value = state.copy(
                    isLoading = false,
                    errorMessage = message
                )
            }
        }
    }

    /**
     * Launch DigiLocker SDK flow using Lorlavex SDK
     * This initiates the native SDK-based DigiLocker authentication
     */
    fun launchDigiLockerSdkFlow() {
        // Snapshot used for both assignments below.
        val currentState = _uiState.value

        // Validate credentials first
        if (!LorlavexConfig.validateCredentials()) {
            // The SDK is not opened without credentials.
            _uiState.value = currentState.copy(
                errorMessage = "Lorlavex API credentials not configured"
            )
            return
        }

        // No request is made here. The flags only tell the screen to open the SDK, whose outcome
        // comes back through handleDigiLockerSdkSuccess or handleDigiLockerSdkError.
        _uiState.value = currentState.copy(
            isLoading = false,
            errorMessage = null,
            isDigiLockerAuthInProgress = true,
            isDigiLockerSdkFlow = true
        )
    }

    /**
     * Handle successful DigiLocker SDK authentication
     * Processes the auth code and fetches Aadhaar document
     *
     * @param response Auth code from DigiLocker SDK (for Aadhaar) OR signed_response (for DigiBoost)
     */
    fun handleDigiLockerSdkSuccess(response: String) {
        // Snapshot used by every assignment in the auth-code path, including those made after the
        // network calls.
        val currentState = _uiState.value
        // Only the length is printed, not the code or token itself.
        println("SDK_LOG: Received response from DigiLocker SDK (${response.length} chars)")

        // Catch SDK errors returned in the success callback as error JSON
        if (response.trim().startsWith("{")) {
            try {
                // JSON carrying a status_code other than the literal 200 form is an error. JSON
                // without status_code goes on to the checks below.
                if (response.contains("status_code") && !response.contains("\"status_code\":200")) {
                    handleDigiLockerSdkError("SDK Error: $response")
                    return
                }
            } catch (e: Exception) {
            }
        }

        // A JWT (three dot-separated parts) is the signed_response from DigiBoost
        val isJwtToken = response.count { it == '.' } == 2
        if (isJwtToken) {
            // DigiBoost responses leave this method here and never use the auth-code exchange.
            handleDigiboostSignedResponse(response)
            return
        }

        // The rest runs in order: exchange the code, fetch documents with the token, find the
        // Aadhaar document, check it against PAN. Each failure ends the chain with an error and
        // closes the SDK.
        viewModelScope.launch {
            _uiState.value = currentState.copy(
                isLoading = true,
                errorMessage = null
            )

            // Step 1: Exchange auth code for access token
            digiLockerService.exchangeAuthCodeForToken(response).onSuccess { token ->
                if (token.success && token.data != null) {
                    // Kept only when verification succeeds, stored as digiLockerAccessToken.
                    val accessToken = token.data.access_token

                    // Step 2: Fetch documents using access token
                    digiLockerService.fetchDocuments(accessToken).onSuccess { docs ->
                        if (docs.success && docs.data != null) {
                            // Step 3: Find Aadhaar document
                            val aadhaarDoc = docs.data.find {
                                // The first document whose type matches, ignoring case, is used.
                                // Any others are ignored.
                                it.doc_type.equals("AADHAAR", ignoreCase = true)
                            }

                            if (aadhaarDoc != null) {
                                // Convert document to AadhaarData format
                                val aadhaarData = extractAadhaarDataFromDocument(aadhaarDoc)

                                // Aadhaar must match the one linked to PAN before proceeding
                                val isAadhaarMatching = validateAadhaarWithPan(aadhaarData.aadhaar_xml_data.masked_aadhaar)

                                // On success, the SDK flags are cleared along with the stored data
                                // so the SDK closes while the success screen opens.
                                if (isAadhaarMatching) {
                                    // Show Success Screen instead of applying directly
                                    _uiState.value = currentState.copy(
                                        isLoading = false,
                                        verificationStatus = VerificationStatus.SUCCESS,
                                        currentStep = 3,
                                        downloadedAadhaarData = aadhaarData,
                                        isDigiLockerAuthInProgress = false,
                                        isDigiLockerSdkFlow = false,
                                        digiLockerAccessToken = accessToken,
                                        showSuccessScreen = true,
                                        displayFullName = aadhaarData.aadhaar_xml_data.full_name,
                                        displayFullAddress = aadhaarData.aadhaar_xml_data.full_address,
                                        profileImageBase64 = aadhaarData.aadhaar_xml_data.profile_image,
                                        displayVerificationStatus = "Verified via DigiLocker",
                                        maskedAadhaarNumber = formatAadhaarMasked(aadhaarData.aadhaar_xml_data.masked_aadhaar)
                                    )
                                } else {
                                    // Mismatch - close the SDK and show the mismatch screen
                                    _uiState.value = currentState.copy(
                                        isLoading = false,
                                        isDigiLockerAuthInProgress = false,
                                        isDigiLockerSdkFlow = false,
                                        isAadhaarPanMismatch = true
                                    )
                                }
                            } else {
                                // Documents were fetched but none is an Aadhaar, which is reported
                                // separately from a fetch failure.
                                _uiState.value = currentState.copy(
                                    isLoading = false,
                                    errorMessage = "Aadhaar document not found in DigiLocker",
                                    isDigiLockerAuthInProgress = false,
                                    isDigiLockerSdkFlow = false
                                )
                            }
                        } else {
                            _uiState.value = currentState.copy(
                                isLoading = false,
                                errorMessage = docs.message,
                                isDigiLockerAuthInProgress = false,
                                isDigiLockerSdkFlow = false
                            )
                        }
                    }.onFailure { error ->
                        kmpLog("AADHAAR_VERIFY", "❌ DigiLocker documents fetch exception: ${error.message}")
                        val message = NetworkConfig.parseErrorMessage(error)
                        _uiState.value = currentState.copy(
                            isLoading = false,
                            errorMessage = message,
                            isDigiLockerAuthInProgress = false,
                            isDigiLockerSdkFlow = false
                        )
                    }
                } else {
                    kmpLog("AADHAAR_VERIFY", "❌ DigiLocker token exchange failed: ${token.message}")
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        errorMessage = token.message ?: "Failed to exchange code",
                        isDigiLockerAuthInProgress = false,
                        isDigiLockerSdkFlow = false
                    )
                }
            }.onFailure { error ->
                kmpLog("AADHAAR_VERIFY", "❌ DigiLocker token exchange exception: ${error.message}")
                val message = NetworkConfig.parseErrorMessage(error)
                _uiState.value = currentState.copy(
                    isLoading = false,
                    errorMessage = message,
                    isDigiLockerAuthInProgress = false,
                    isDigiLockerSdkFlow = false
                )
            }
        }
    }

    /**
     * Process signed_response from DigiBoost SDK: the Aadhaar data of the DigiBoost session
     * is downloaded and checked before the verification is marked successful.
     */
    private fun handleDigiboostSignedResponse(signedResponse: String) {
        // Without a DigiBoost client id there is nothing to download, so the SDK is closed with an
        // error instead.
        if (_uiState.value.digiboostClientId.isNullOrBlank()) {
            handleDigiLockerSdkError("DigiBoost session not initialized. Please try again.")
            return
        }

        // Closes the DigiLocker SDK view before onDigiboostSdkSuccess repeats its JSON check and
        // starts the download.
        _uiState.update {
            it.copy(
                isDigiLockerAuthInProgress = false,
                isDigiLockerSdkFlow = false
            )
        }
        onDigiboostSdkSuccess(signedResponse)
    }

    /**
     * Handle DigiLocker SDK authentication error
     * Displays error message and allows retry
     */
    fun handleDigiLockerSdkError(error: String?) {
        val currentState = _uiState.value
        // Clears the flags of every SDK route, so whichever SDK was open closes. A null error gets
        // the generic retry message. DigiBoost token and client id are kept.
        _uiState.value = currentState.copy(
            isLoading = false,
            errorMessage = error ?: "Aadhaar verification was cancelled or failed. Please try again.",
            isDigiLockerAuthInProgress = false,
            isDigiLockerSdkFlow = false,
            isDigiboostFlow = false
        )
    }

    /**
     * Clear error message
     */
    fun clearError() {
        // Only the message is cleared. Loading and flow flags stay as they are.
        _uiState.update {
            it.copy(
                errorMessage = null
            )
        }
    }

    /**
     * Validate the fetched Aadhaar against the Aadhaar linked to PAN.
     *
     * Rules:
     * 1. If PAN data has a linked Aadhaar, the last 4 digits must match; on mismatch the mismatch screen is shown
     * 2. If there is no linked Aadhaar in PAN data, the check is skipped
     */
    private suspend fun validateAadhaarWithPan(fetchedMaskedAadhaar: String): Boolean {
        // Besides returning the result, a mismatch also sets isAadhaarPanMismatch and clears
        // loading in the state, so callers only need to close their own views.
        val panVendorData = appRepository.panVendorData()

        // If PAN data exists and has a linked Aadhaar number, use it for validation
        val panLinkedAadhaar = panVendorData?.maskedAadhaar

        // A missing PAN record, a null number or a blank number all skip the check and return
        // true.
        if (!panLinkedAadhaar.isNullOrBlank()) {
            // Normalize: strip spaces and dashes
            val cleanFetched = fetchedMaskedAadhaar.replace(" ", "").replace("-", "")
            // "XXXX-XXXX-1234" becomes "XXXXXXXX1234". The fetched value is cleaned the same way.
            val cleanPanLinked = panLinkedAadhaar.replace(" ", "").replace("-", "").trim()

            // Compare last 4 digits
            val fetchedLast4 = cleanFetched.takeLast(4)
            // "XXXX XXXX 1234" against a PAN value "xxxxxxxx1234" compares "1234" with "1234" and
            // matches. An empty fetched number, as from an OVSE result without an enrolment
            // number, gives "" and mismatches whenever PAN has a linked number.
            val panLinkedLast4 = cleanPanLinked.takeLast(4)

            kmpLog("AADHAAR_VERIFY", "🔍 Comparing Aadhaar: Fetched=$fetchedLast4, PAN_Linked=$panLinkedLast4")

            // Characters are compared as they are, with no digit check.
            val isMatching = fetchedLast4 == panLinkedLast4

            if (!isMatching) {
                kmpLog("AADHAAR_VERIFY", "❌ MISMATCH DETECTED: Aadhaar fetched from DigiLocker ($cleanFetched) does not match Aadhaar linked to PAN ($cleanPanLinked)")

                // Immediately show mismatch error screen
                _uiState.update { it.copy(isAadhaarPanMismatch = true, isLoading = false) }
            }
            return isMatching
        }
        // No linked Aadhaar number in PAN data: skip validation
        kmpLog("AADHAAR_VERIFY", "⚠️ No linked Aadhaar found in PAN data, skipping mismatch check")
        // Reached only when PAN holds no linked number.
        return true
    }

    /**
     * Builds AadhaarData from a flat DigiLocker document. Missing name, date of birth or address
     * become empty strings, and the address string is split on commas to fill the structured
     * fields.
     */
    private fun extractAadhaarDataFromDocument(document: DigiLockerDocument): AadhaarData {
        val name = document.full_name ?: ""
        val dob = document.dob ?: ""
        val address = document.address ?: ""

        // Basic parser for address string if structured data is missing:
        // split by comma and pick likely candidates
        val parts = address.split(",").map { it.trim() }
        var pincode = ""
        var state = ""

        // A single-part address fills no state or pincode. Its whole text becomes loc below.
        if (parts.size >= 2) {
            // Last part is usually State or State + Pincode
            val lastPart = parts.last()
            state = lastPart
            // Six digits standing alone as a word. A longer digit run in the last part is not
            // taken as a pincode.
            val pincodeMatcher = Regex("\\b\\d{6}\\b").find(lastPart)
            if (pincodeMatcher != null) {
                pincode = pincodeMatcher.value
                // Removing the pincode can leave a dash at either end, which the regex strips
                // before a final trim.
                state = lastPart.replace(pincode, "").trim().replace("^-|-$".toRegex(), "").trim()
            }
        }

        // Create basic metadata
        val metadata = DigilockerMetadata(
            name = name,
            gender = "", // Not available in doc type
            dob = dob,
            mobile_number = ""
        )

        // gender, care_of and profile_image are empty because the document carries none of them.
        val xmlData = AadhaarXmlData(
            full_name = name,
            care_of = "",
            dob = dob,
            yob = if (dob.length >= 4) dob.take(4) else "",
            zip = pincode,
            profile_image = "",
            gender = "",
            masked_aadhaar = document.masked_aadhaar ?: "",
            full_address = address,
            father_name = "",
            address = Address(
                country = "India",
                dist = if (parts.size >= 3) parts[parts.size - 2] else "",
                state = state,
                po = "",
                loc = if (parts.isNotEmpty()) parts[0] else "",
                vtc = if (parts.size > 1) parts[1] else "",
                subdist = "",
                street = "",
                house = "",
                landmark = ""
            )
        )

        // The client id is built from the document id with a prefix. onContinueFromSuccess submits
        // it as transactionId.
        return AadhaarData(
            client_id = "digilocker_${document.doc_id}",
            digilocker_metadata = metadata,
            aadhaar_xml_data = xmlData,
            xml_url = ""
        )
    }

    private fun submitAadhaar(aadhaarData: AadhaarData) {}

}
