/*
 * Runs the create-account screen. It keeps digits only in the mobile number, checks it against the
 * selected country's length rules, reads lockouts from an attempt tracker, and posts the number to
 * the OTP sign-in endpoint. All screen state lives in one MutableStateFlow, shown read-only as
 * uiState, and each handler replaces it with a copy. Each edit of the number updates its validity
 * and then reads the block status again, which may start a countdown that ticks once a second.
 * Each new countdown cancels the one before it.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.data.local.AttemptTracker
import com.ixdaria.alpharupee.data.local.AttemptType
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.verification.NetworkConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

class CreateAccountViewModel(
    private val httpClient: HttpClient = AppModule.httpClient,
    private val attemptTracker: AttemptTracker = AppModule.attemptTracker
) : ViewModel() {
    /**
     * Handle of the running countdown. It is cancelled before a new one starts, when the number is
     * emptied or no longer blocked, and on reset, so two loops never write blockRemainingSeconds.
     */
    private var blockTimerJob: Job? = null

    private val _uiState = MutableStateFlow(CreateAccountUiState())
    val uiState: StateFlow<CreateAccountUiState> = _uiState.asStateFlow()

    /**
     * Each session emission that reports the user as not logged in wipes the form and stops any
     * countdown.
     */
    init {
        viewModelScope.launch {
            AppModule.sessionStore.observe().collect { state ->
                if (!state.isLoggedIn) reset()
            }
        }
    }

    /**
     * Joins the VERIFY and RESEND status for the current number. It is blocked if either one is,
     * and the wait is the longer of the two, so 30 s and 90 s give 90 s.
     */
    private fun refreshBlockState() {
        val mobile = _uiState.value.mobileNumber
        // An empty number has nothing to look up, so any earlier block and its countdown are
        // cleared.
        if (mobile.isEmpty()) {
            blockTimerJob?.cancel()
            _uiState.value = _uiState.value.copy(isBlocked = false, blockRemainingSeconds = 0L)
            return
        }
        val verifyStatus = attemptTracker.status(AttemptType.VERIFY, mobile)
        val resendStatus = attemptTracker.status(AttemptType.RESEND, mobile)
        val blocked = verifyStatus.isBlocked || resendStatus.isBlocked
        val remaining = maxOf(verifyStatus.remainingSeconds, resendStatus.remainingSeconds)
        _uiState.value = _uiState.value.copy(isBlocked = blocked, blockRemainingSeconds = remaining)
        if (blocked) {
            startBlockCountdown(remaining)
        } else {
            blockTimerJob?.cancel()
        }
    }

    /**
     * Publishes one less each second. Starting from 3 it emits 2, 1 and 0, then clears isBlocked.
     * With zero or a negative value the loop is skipped and the block clears at once.
     */
    private fun startBlockCountdown(seconds: Long) {
        blockTimerJob?.cancel()
        blockTimerJob = viewModelScope.launch {
            var remaining = seconds
            while (remaining > 0) {
                delay(1000)
                remaining--
                _uiState.value = _uiState.value.copy(blockRemainingSeconds = remaining)
            }
            _uiState.value = _uiState.value.copy(isBlocked = false, blockRemainingSeconds = 0L)
        }
    }

    fun onCountrySelected(country: Country) {
        _uiState.value = _uiState.value.copy(selectedCountry = country)
        // Only isGetOtpEnabled is recomputed for the new country. The number, its error message
        // and the length limit from the old country stay unchanged.
        validateCurrentMobile()
    }

    fun onMobileNumberChange(mobileNumber: String) {
        // Non-digits are dropped before the length check, so "(555) 123-4567" becomes
        // "5551234567".
        val cleaned = mobileNumber.filter { it.isDigit() }
        val maxLength = getMobileMaxLength(_uiState.value.selectedCountry)

        // Input longer than the country's maximum is ignored and the previous state is kept. For
        // example, an 11th digit for IN changes nothing.
        if (cleaned.length <= maxLength) {
            val isValid = validateMobileNumber(cleaned, _uiState.value.selectedCountry)
            _uiState.value = _uiState.value.copy(
                mobileNumber = cleaned,
                errorMessage = if (cleaned.isNotEmpty() && !isValid) {
                    getMobileNumberErrorMessage(cleaned, _uiState.value.selectedCountry)
                } else null,
                isGetOtpEnabled = isValid
            )
            // Block state is looked up for every number: the tracker is keyed by the complete
            // number, so an emptied or incomplete one clears the block of the previous number.
            refreshBlockState()
        }
    }

    private fun validateCurrentMobile() {
        val currentState = _uiState.value
        val isValid = validateMobileNumber(currentState.mobileNumber, currentState.selectedCountry)
        _uiState.value = currentState.copy(isGetOtpEnabled = isValid)
    }

    /**
     * Country codes not listed allow up to 15 digits.
     */
    private fun getMobileMaxLength(country: Country): Int {
        return when (country.code) {
            "US", "CA" -> 10
            "IN" -> 10
            "AU" -> 9
            "GB" -> 10
            else -> 15
        }
    }

    /**
     * GB and unlisted countries check only a minimum length, while the others need an exact
     * length. With GB's maximum of 10, typed GB input can only pass at exactly 10 digits.
     */
    private fun validateMobileNumber(mobileNumber: String, country: Country): Boolean {
        return when (country.code) {
            "US", "CA" -> mobileNumber.length == 10 && mobileNumber.all { it.isDigit() }
            "IN" -> mobileNumber.length == 10 && mobileNumber.all { it.isDigit() }
            "AU" -> mobileNumber.length == 9 && mobileNumber.all { it.isDigit() }
            "GB" -> mobileNumber.length >= 10 && mobileNumber.all { it.isDigit() }
            else -> mobileNumber.length >= 7 && mobileNumber.all { it.isDigit() }
        }
    }

    /**
     * GB is not listed here, so it gets the generic message.
     */
    private fun getMobileNumberErrorMessage(mobileNumber: String, country: Country): String {
        return when (country.code) {
            "US", "CA" -> "Enter valid 10-digit mobile number"
            "IN" -> "Enter valid 10-digit mobile number"
            "AU" -> "Enter valid 9-digit mobile number"
            else -> "Enter valid mobile number"
        }
    }

    fun onWhatsAppToggle(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(whatsappEnabled = enabled)
    }

    fun onEmailToggle(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(emailEnabled = enabled)
    }

    fun onPhoneCallToggle(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(phoneCallEnabled = enabled)
    }

    /**
     * Checks run in this order: a request already in flight, then the terms, then validity, then
     * lockout. The request is sent only if every check passes, and onSuccess gets the number
     * captured at click time.
     */
    fun onGetOtpClick(acceptedTerms: Boolean, onSuccess: (String) -> Unit) {
        val currentState = _uiState.value
        if (currentState.isLoading) return

        if (!acceptedTerms) {
            _uiState.value = currentState.copy(errorMessage = "Please accept Terms & Conditions")
            return
        }

        if (!currentState.isGetOtpEnabled) {
            _uiState.value = currentState.copy(errorMessage = "Please enter valid mobile number")
            return
        }

        val attemptTracker = AppModule.attemptTracker
        val verifyStatus = attemptTracker.status(AttemptType.VERIFY, currentState.mobileNumber)
        val resendStatus = attemptTracker.status(AttemptType.RESEND, currentState.mobileNumber)
        if (verifyStatus.isBlocked || resendStatus.isBlocked) {
            val remaining = maxOf(verifyStatus.remainingSeconds, resendStatus.remainingSeconds)
            // Whole minutes are rounded up
            val timeText = if (remaining >= 60) "${(remaining + 59) / 60} min" else "$remaining sec"
            // 61 seconds reads "2 min", 120 reads "2 min" and 59 reads "59 sec".
            _uiState.value = currentState.copy(
                errorMessage = "Login temporarily locked. Try again in $timeText.",
                isBlocked = true,
                blockRemainingSeconds = remaining
            )
            // Starts the countdown so the lockout ticks down on screen, as it does after
            // refreshBlockState.
            startBlockCountdown(remaining)
            return
        }

        viewModelScope.launch {
            @Serializable
            data class OtpRequest(val userName: String)

            // Builds on the state captured at the click. The isLoading flag set here is what makes
            // the first check in onGetOtpClick ignore repeat taps.
            _uiState.value = currentState.copy(isLoading = true, errorMessage = null)
            try {
                val mobile = currentState.mobileNumber
                println("CREATE_ACCOUNT_DEBUG: ▶ POST otp-sign-in, userName=$mobile")

                val response = httpClient.post("${BASE_URL}api/user-management/otp-sign-in") {
                    contentType(ContentType.Application.Json)
                    setBody(OtpRequest(userName = mobile))
                }
                val body = response.bodyAsText()
                val statusCode = response.status.value
                println("CREATE_ACCOUNT_DEBUG: ◀ HTTP $statusCode, body: $body")

                /**
                 * Any 2xx status counts as success. Other statuses are wrapped in a
                 * ResponseException, so NetworkConfig.parseErrorMessage reads them the same way as
                 * thrown errors.
                 */
                if (statusCode in 200..299) {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = null)
                    onSuccess(currentState.mobileNumber)
                } else {
                    val exception = ResponseException(response, body)
                    val errorMessage = NetworkConfig.parseErrorMessage(exception)
                    // The parsed message goes both to a snackbar and to errorMessage in the state.
                    AppModule.notificationService.showSnackbar(errorMessage)
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = errorMessage)
                }

            } catch (e: Exception) {
                // A failure in the request or while reading the body ends loading and shows the
                // parsed message, in the same way as the non-2xx branch.
                val errorMessage = NetworkConfig.parseErrorMessage(e)
                AppModule.notificationService.showSnackbar(errorMessage)
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = errorMessage)
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * The countdown is cancelled first so a pending tick cannot write into the fresh default
     * state.
     */
    fun reset() {
        blockTimerJob?.cancel()
        _uiState.value = CreateAccountUiState()
    }
}
