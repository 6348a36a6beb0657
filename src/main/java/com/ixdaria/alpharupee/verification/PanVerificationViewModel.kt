/*
 * Drives a PAN entry screen. It filters typed input into the ten-character PAN shape, checks the
 * number against the backend validate endpoint, and submits the verified details with a computed
 * age before emitting a navigation event. All screen data sits in one immutable
 * PanVerificationUiState held in _uiState, and every method replaces it through copy or update.
 * The expected order is onPanNumberChange until isPanValid holds, then verifyPan, then submitPan
 * with confirmation. verifyPan refuses an invalid PAN, and submitPan does nothing until
 * verificationStatus is SUCCESS. On creation, init restores details that were already verified, so
 * the user can go straight to submitting.
 */
package com.ixdaria.alpharupee.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.kmpLog
import com.ixdaria.alpharupee.verification.data.dto.Age
import com.ixdaria.alpharupee.verification.data.dto.PanFrontImageValue
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitData
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.PanVendorData
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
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
import kotlinx.serialization.json.Json

/**
 * Each dependency defaults to the shared AppModule instance, and a caller can pass its own
 * instead.
 */
class PanVerificationViewModel(
    private val appRepository: ApplicationRepository = AppModule.applicationRepository,
    private val sessionStore: SessionStore = AppModule.sessionStore,
    private val httpClient: HttpClient = AppModule.httpClient
) : ViewModel() {

    /**
     * The single source of truth for the screen; the UI only sees the read-only uiState view of
     * it.
     */
    private val _uiState = MutableStateFlow(PanVerificationUiState())
    val uiState: StateFlow<PanVerificationUiState> = _uiState.asStateFlow()

    /**
     * A default Channel is rendezvous, so send in submitPan suspends until a collector takes the
     * event, and receiveAsFlow hands each event to just one collector.
     */
    private val _events = Channel<PanEvent>()
    val events: Flow<PanEvent> = _events.receiveAsFlow()

    init {
        // Restore previously verified PAN details from the backend, if any.
        viewModelScope.launch {
            // When the repository returns null there is nothing to restore, and the state keeps
            // its defaults.
            val data = appRepository.panVendorData() ?: return@launch
            // Restored data is marked SUCCESS and isVerified, so submitPan accepts it without a
            // new verifyPan call. isPanValid is still recomputed from the stored PAN.
            _uiState.update {
                it.copy(
                    panNumber = data.rawPanNumber ?: "",
                    isPanValid = data.rawPanNumber?.let { pan -> isValidPanNumber(pan) } ?: false,
                    verificationStatus = VerificationStatus.SUCCESS,
                    nsdlData = NsdlData(
                        name = data.rawNameAsOnCard ?: "",
                        gender = data.rawGender ?: "",
                        dateOfBirth = data.rawDob ?: "",
                        isVerified = true,
                        maskedAadhaar = data.maskedAadhaar
                    )
                )
            }
        }
    }

    /**
     * ignoreUnknownKeys lets the validate response carry extra fields without failing
     * decodeFromString in verifyPan.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    fun onPanNumberChange(panNumber: String) {
        val uppercase = panNumber.uppercase()
        // PAN structure: [A-Z]{5} [0-9]{4} [A-Z]{1} → total 10 chars
        // Enforce position-by-position so users physically cannot type wrong chars.
        val filtered = buildString {
            // The index counts positions in the raw input, not in the filtered output, so a
            // rejected character does not shift later checks. For example, "A1BCDE1234F" keeps A,
            // B, C, D at indices 0 to 4, drops E at index 5, and yields "ABCD123".
            for ((i, ch) in uppercase.withIndex()) {
                val allowed = when {
                    // isLetter also accepts non-Latin letters, so the filter can let one through;
                    // isValidPanNumber then still reports the PAN as invalid because its regex
                    // allows only A to Z.
                    i < 5 -> ch.isLetter()    // positions 0–4: letters only
                    i < 9 -> ch.isDigit()     // positions 5–8: digits only
                    i == 9 -> ch.isLetter()   // position  9: letter only
                    else -> false             // anything else is silently dropped
                }
                if (allowed) append(ch)
            }
        }
        // Every keystroke clears any earlier error message. Changing a verified PAN also drops its
        // verification, so the new PAN must be verified before it can be submitted.
        val unverified = filtered != _uiState.value.panNumber &&
            _uiState.value.verificationStatus == VerificationStatus.SUCCESS
        // A verified PAN is reset to NOT_STARTED only when the filtered text really differs. A
        // rejected keystroke that leaves the text unchanged keeps the verification.
        _uiState.value = _uiState.value.copy(
            panNumber = filtered,
            isPanValid = isValidPanNumber(filtered),
            errorMessage = null,
            verificationStatus = if (unverified) VerificationStatus.NOT_STARTED else _uiState.value.verificationStatus,
            nsdlData = if (unverified) null else _uiState.value.nsdlData
        )
    }

    /**
     * Matches five capital letters, four digits and one capital letter. For example, "ABCDE1234F"
     * passes, while "ABCDE1234" (nine characters) fails.
     */
    private fun isValidPanNumber(panNumber: String): Boolean {
        val panRegex = "^[A-Z]{5}[0-9]{4}[A-Z]$".toRegex()
        return panNumber.matches(panRegex)
    }

    /**
     * Checks run synchronously before any network work: an invalid PAN or an unusable token only
     * sets errorMessage and returns.
     */
    fun verifyPan(authToken: String?) {
        val currentState = _uiState.value
        if (!currentState.isPanValid) {
            _uiState.value = currentState.copy(errorMessage = "Please enter a valid PAN number")
            return
        }

        // The literal text "null" is rejected together with null and blank values, because such a
        // token would only fail at the server.
        if (authToken.isNullOrBlank() || authToken == "null") {
            kmpLog("PAN_VERIFY", "❌ ERROR: AuthToken is invalid ($authToken)")
            _uiState.value = currentState.copy(errorMessage = "Session expired. Please login again.")
            return
        }

        viewModelScope.launch {
            // VERIFYING plus isLoading is set before the request, so the UI can show progress and
            // block a second tap.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                verificationStatus = VerificationStatus.VERIFYING,
                errorMessage = null
            )

            try {
                val currentPan = _uiState.value.panNumber
                val requestBody = PanValidateRequest(id_number = currentPan)
                val fullUrl = BASE_URL + "api/application/external/integration/panComprehensive/validate"

                kmpLog("PAN_VERIFY", "▶ STARTING API CALL")
                kmpLog("PAN_VERIFY", "▶ URL: $fullUrl")
                kmpLog("PAN_VERIFY", "▶ PAN: ${currentPan.length} chars")

                // The token goes in the x-auth-token header, and the body is serialized as JSON
                // from PanValidateRequest.
                val postStatement = httpClient.preparePost(fullUrl) {
                    header("x-auth-token", authToken)
                    contentType(ContentType.Application.Json)
                    setBody(requestBody)
                }
                val response = postStatement.execute()
                val rawBody = response.bodyAsText()
                val statusCode = response.status.value

                kmpLog("PAN_VERIFY", "◀ RESPONSE RECEIVED ($statusCode)")
                // The body carries the holder's PAN, name and date of birth, so only its size is logged
                kmpLog("PAN_VERIFY", "◀ BODY: ${rawBody.length} chars")

                // Only a 2xx response is decoded. Any other status is handled in the else branch
                // through NetworkConfig.
                if (response.status.isSuccess()) {
                    val apiResponse = json.decodeFromString(PanValidateResponse.serializer(), rawBody)
                    val data = apiResponse.data

                    // A 2xx response still counts as failure unless success is exactly true and
                    // data is present. The server's message, or a default text, becomes the error.
                    if (apiResponse.success == true && data != null) {
                        kmpLog("PAN_VERIFY", "✅ MAPPING DATA")

                        // Keep only the last 4 Aadhaar digits visible
                        val maskedAadhaar = data.masked_aadhaar ?: ""
                        val aadhaarDigits = maskedAadhaar.filter { it.isDigit() }
                        // Example: "XXXX XXXX 1234" has digits "1234" and becomes "XXXXXXXX1234".
                        // A value with fewer than four digits is kept unchanged.
                        val formattedMasked = if (aadhaarDigits.length >= 4) {
                            "XXXXXXXX" + aadhaarDigits.takeLast(4)
                        } else {
                            maskedAadhaar
                        }

                        // The codes M and F map to Male and Female, and any other gender text
                        // passes through. panLinked falls back to the PAN the user typed.
                        val nsdlData = NsdlData(
                            name = data.full_name ?: "",
                            gender = when (data.gender) {
                                "M" -> "Male"
                                "F" -> "Female"
                                else -> data.gender ?: ""
                            },
                            dateOfBirth = data.dob ?: "",
                            panLinked = data.pan_number ?: currentPan,
                            isVerified = true,
                            maskedAadhaar = formattedMasked
                        )
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            verificationStatus = VerificationStatus.SUCCESS,
                            nsdlData = nsdlData
                        )
                    } else {
                        kmpLog("PAN_VERIFY", "❌ API ERROR: ${apiResponse.message}")
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            verificationStatus = VerificationStatus.FAILED,
                            errorMessage = apiResponse.message ?: "Verification failed. Please check the PAN number."
                        )
                    }
                } else {
                    kmpLog("PAN_VERIFY", "❌ HTTP ERROR: $statusCode")
                    // The failed response is wrapped in a ResponseException so the same
                    // NetworkConfig.parseErrorMessage path serves HTTP errors and thrown
                    // exceptions.
                    val errorMessage = NetworkConfig.parseErrorMessage(ResponseException(response, rawBody))
                    AppModule.notificationService.showSnackbar(errorMessage)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        verificationStatus = VerificationStatus.FAILED,
                        errorMessage = errorMessage
                    )
                }
            } catch (e: Throwable) {
                // Cancellation (the screen's view model cleared) ends the coroutine, not the verification.
                if (e is CancellationException) throw e
                // Only the exception class and message are logged here, not the response body.
                kmpLog("PAN_VERIFY", "✖ FATAL EXCEPTION — ${e::class.simpleName}: ${e.message}")
                val errorMessage = NetworkConfig.parseErrorMessage(e)
                AppModule.notificationService.showSnackbar(errorMessage)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    verificationStatus = VerificationStatus.FAILED,
                    errorMessage = errorMessage
                )
            }
        }
    }

    /**
     * Unlike an edit in onPanNumberChange, this also clears the typed PAN and the submitting flag,
     * so the user starts from an empty field.
     */
    fun retryVerification() {
        _uiState.value = _uiState.value.copy(
            panNumber = "",
            isPanValid = false,
            isLoading = false,
            isSubmittingPanData = false,
            verificationStatus = VerificationStatus.NOT_STARTED,
            nsdlData = null,
            errorMessage = null
        )
    }

    /**
     * The state is read once here, so the payload uses the PAN and NSDL data as they were when
     * submit was called.
     */
    fun submitPan(userConfirmed: Boolean = false) {
        val state = _uiState.value
        // Only submit when explicitly confirmed, already verified and not already submitting.
        if (!userConfirmed) return
        // SUCCESS can come from verifyPan or from the restore in init.
        if (state.verificationStatus != VerificationStatus.SUCCESS) return
        if (state.isSubmittingPanData) return
        val data = state.nsdlData ?: return

        viewModelScope.launch {
            // Mark as submitting to block duplicate requests
            _uiState.update { it.copy(isSubmittingPanData = true) }

            // A missing mobile number in the session is sent as an empty string.
            val mobileNumber = sessionStore.mobile() ?: ""
            // calculateAge never throws; an unparseable date of birth gives an age of zero years
            // and zero months.
            val age = calculateAge(data.dateOfBirth)
            // The same instant string is used for savedOn, verifiedOn and capturedAt, so the three
            // timestamps match.
            val nowIso = Clock.System.now().toString()

            val payload = PanSubmitRequest(
                data = PanSubmitData(
                    nameAsOnCard = data.name,
                    panNumber = state.panNumber,
                    mobileNumber = mobileNumber,
                    dob = data.dateOfBirth,
                    gender = data.gender,
                    age = age,
                    panFrontImage = PanFrontImageValue("2293", null, "pan-captured.jpg", 41878, "image/jpeg", null, null, "FileUpload", "55")
                ),
                mnualyEnteredFields = listOf("mobileNumber"),
                isVerified = data.isVerified,
                kycSource = "VERIFICATION",
                kycType = "PAN",
                savedOn = nowIso,
                verifiedBy = "SYSTEM",
                category = "Individual",
                verifiedOn = nowIso,
                vendorData = PanVendorData(
                    ocrSource = "VERIFICATION",
                    rawNameAsOnCard = data.name,
                    rawPanNumber = state.panNumber,
                    rawDob = data.dateOfBirth,
                    rawGender = data.gender,
                    maskedAadhaar = data.maskedAadhaar,
                    capturedImageId = "2293",
                    capturedAt = nowIso,
                    userEdited = false
                )
            )

            // Both branches clear isSubmittingPanData, so a later submit is possible after either
            // outcome. Only success emits Goto, with the stage from resumeStage.
            appRepository.submitPan(payload).onSuccess {
                _uiState.update { it.copy(isSubmittingPanData = false) }
                // Navigate to the next stage
                _events.send(PanEvent.Goto(appRepository.resumeStage()))
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        isSubmittingPanData = false,
                        errorMessage = throwable.message ?: "Failed to submit PAN"
                    )
                }
            }
        }
    }

    /**
     * Converts the stored date of birth to ISO form, then counts whole years and months up to
     * today in the device time zone.
     */
    private fun calculateAge(dobString: String): Age {
        return try {
            // Accepts YYYY-MM-DD (already ISO), DD/MM/YYYY or DD-MM-YYYY
            var parsableDob = dobString
            // A string without a dash or a slash is passed to LocalDate.parse unchanged.
            val parts = dobString.split("-", "/")
            if (dobString.contains("-") || dobString.contains("/")) {
                if (parts.size == 3) {
                    // Day-first when the first part is not a 4-digit year
                    if (parts[0].length != 4) {
                        // A day-first value such as 5/3 followed by a four-digit year becomes
                        // year-03-05, with the day and month padded to two digits.
                        parsableDob = "${parts[2]}-${parts[1].padStart(2, '0')}-${parts[0].padStart(2, '0')}"
                    }
                }
            }

            // take(10) drops any time part that follows an ISO date.
            val date = LocalDate.parse(parsableDob.take(10))
            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            var years = now.year - date.year
            var months = now.monthNumber - date.monthNumber
            // A month that has not reached the birth day does not count. Example: born month 8 day
            // 20, today month 3 day 10 gives 3 − 8 = −5, then −6, which becomes one year fewer and
            // 6 months.
            if (now.dayOfMonth < date.dayOfMonth) months--
            if (months < 0) {
                years--
                months += 12
            }
            // The max calls turn a date of birth in the future into zero instead of a negative
            // age.
            Age(years = Math.max(0, years), months = Math.max(0, months))
        } catch (e: Exception) {
            kmpLog("PAN_VERIFY", "Error calculating age: ${e::class.simpleName}")
            // Any parse failure, such as a two-part or non-numeric date, falls back to zero rather
            // than blocking the submit.
            Age(years = 0, months = 0)
        }
    }
}
