/*
 * Drives an OTP login screen. It keeps all screen data in one state flow that the UI observes,
 * fills the code boxes from typed input or from SMS, and posts verify and resend requests. Each
 * request is checked against the attempt tracker's per-mobile limits before it is sent. A
 * successful verify stores the mobile and token in the session store and loads account info. Two
 * restartable countdown coroutines, the 45-second resend cooldown and the block countdown, update
 * the state each second. Call initialize with the mobile number first, because refreshBlockState
 * does nothing and verify and resend send an empty number until it is set.
 */
package com.ixdaria.alpharupee.otpverification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.createaccount.Country
import com.ixdaria.alpharupee.createaccount.getDefaultCountries
import com.ixdaria.alpharupee.data.local.AttemptTracker
import com.ixdaria.alpharupee.data.local.AttemptType
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.kmpLog
import com.ixdaria.alpharupee.verification.NetworkConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Each dependency defaults to the shared AppModule instance, so a no-argument construction uses
 * those, and passing an argument replaces the matching one.
 */
class OtpVerificationViewModel(
    private val sessionStore: SessionStore = AppModule.sessionStore,
    private val httpClient: HttpClient = AppModule.httpClient,
    private val attemptTracker: AttemptTracker = AppModule.attemptTracker,
) : ViewModel() {
    /**
     * Every method changes this state by copying it. Some use update, which retries atomically,
     * and others read value then assign it.
     */
    private val _uiState = MutableStateFlow(OtpVerificationUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Both jobs are cancelled before being relaunched, so at most one countdown of each kind runs
     * from this class.
     */
    private var resendTimerJob: Job? = null
    private var blockTimerJob: Job? = null
    /**
     * Listening starts in init and ends in onCleared; the scope does not stop it.
     */
    private val smsRetriever = SmsRetriever()
    /**
     * Set by initialize and cleared by resetOtp; together with the mobile number it decides
     * whether initialize returns early.
     */
    private var hasInitialized = false

    init {
        viewModelScope.launch {
            // Each session emission is handled in turn. A logged-out state wipes the screen state.
            // A logged-in state with both mobile and token copies them in and starts an
            // account-info fetch. If either value is null, nothing changes.
            sessionStore.observe().collect { state ->
                if (!state.isLoggedIn) {
                    resetOtp()
                } else {
                    val mobile = state.mobile
                    val token = state.token
                    if (mobile != null && token != null) {
                        _uiState.update { it.copy(mobileNumber = mobile, authToken = token) }
                        fetchAccountInfo(token)
                    }
                }
            }
        }
        // The received code is split into one-character strings, one per box, and its length is
        // not checked here. A 6-digit SMS code gives six entries, and verifyOtp's isOtpComplete
        // check decides whether they can be sent.
        smsRetriever.startListening(
            onOtpReceived = { receivedOtp ->
                kmpLog("SMS_RETRIEVER", "OTP Received (${receivedOtp.length} digits)")
                val otpList = receivedOtp.toList().map { it.toString() }
                onOtpValuesChange(otpList)
            }
        )
    }

    /**
     * ignoreUnknownKeys lets AccountInfo and its wrapper decode bodies with extra fields, and
     * isLenient accepts relaxed JSON syntax from the server.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * The default country is the first entry with code "IN"; first throws if the default list has
     * none. A repeat call for the same mobile after setup returns early, so the timers are not
     * restarted. A different mobile, or any call after resetOtp, runs the full setup.
     */
    fun initialize(mobileNumber: String, country: Country = getDefaultCountries().first { it.code == "IN" }) {
        // Guard: skip full re-init if already set up for the same mobile number
        if (hasInitialized && _uiState.value.mobileNumber == mobileNumber) return
        hasInitialized = true
        _uiState.value = _uiState.value.copy(
            mobileNumber = mobileNumber,
            selectedCountry = country
        )
        // The block state is loaded from the tracker before the resend cooldown starts, so a
        // blocked number shows its lock at once.
        refreshBlockState()
        startResendTimer()
    }

    /**
     * Merges the verify and resend limits. The number counts as blocked if either limit is hit,
     * and the remaining time is the longer of the two. For example, verify 120 s and resend 30 s
     * show a 120 s block. An empty mobile leaves the state untouched.
     */
    private fun refreshBlockState() {
        val mobile = _uiState.value.mobileNumber
        if (mobile.isEmpty()) return
        val verifyStatus = attemptTracker.status(AttemptType.VERIFY, mobile)
        val resendStatus = attemptTracker.status(AttemptType.RESEND, mobile)
        val isBlocked = verifyStatus.isBlocked || resendStatus.isBlocked
        val blockSeconds = maxOf(verifyStatus.remainingSeconds, resendStatus.remainingSeconds)
        _uiState.update {
            it.copy(
                isBlocked = isBlocked,
                blockRemainingSeconds = blockSeconds,
                verifyAttemptsLeft = verifyStatus.attemptsLeft,
                resendAttemptsLeft = resendStatus.attemptsLeft
            )
        }
        if (isBlocked) startBlockCountdown(blockSeconds)
    }

    /**
     * Counts down once per second from the given value. For example, 3 publishes 2, 1 and 0 over
     * three seconds. A value of zero or less skips the loop. At the end, refreshBlockState
     * re-reads the tracker so the attempt counts shown are current.
     */
    private fun startBlockCountdown(seconds: Long) {
        blockTimerJob?.cancel()
        blockTimerJob = viewModelScope.launch {
            var time = seconds
            while (time > 0) {
                kotlinx.coroutines.delay(1_000)
                time--
                _uiState.update { it.copy(blockRemainingSeconds = time) }
            }
            refreshBlockState()
            _uiState.update { it.copy(isBlocked = false) }
        }
    }

    /**
     * The index must be inside otpValues, or set throws. Every edit clears the error message.
     */
    fun onOtpValueChange(value: String, index: Int) {
        _uiState.update { state ->
            val newValues = state.otpValues.toMutableList()
            newValues[index] = value
            state.copy(otpValues = newValues, errorMessage = null)
        }
    }

    /**
     * Replaces the whole list without checking its size; the SMS callback in init uses this.
     */
    fun onOtpValuesChange(newValues: List<String>) {
        _uiState.update { it.copy(otpValues = newValues, errorMessage = null) }
    }

    /**
     * Runs in order: completeness check, tracker block check, network call, token extraction,
     * success decision, then either counting a failed attempt or completing the session.
     */
    fun verifyOtp() {
        viewModelScope.launch {
            if (!_uiState.value.isOtpComplete) {
                _uiState.value = _uiState.value.copy(errorMessage = "Please enter a 6 digit OTP")
                return@launch
            }

            // The block is checked before any request, so a blocked number never reaches the
            // server and uses no attempt.
            val verifyStatus = attemptTracker.status(AttemptType.VERIFY, _uiState.value.mobileNumber)
            if (verifyStatus.isBlocked) {
                _uiState.update {
                    it.copy(
                        isBlocked = true,
                        blockRemainingSeconds = verifyStatus.remainingSeconds,
                        errorMessage = "Too many attempts. Try again in ${formatCooldown(verifyStatus.remainingSeconds)}."
                    )
                }
                startBlockCountdown(verifyStatus.remainingSeconds)
                return@launch
            }

            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val mobile = _uiState.value.mobileNumber
                val otp = _uiState.value.otpCode
                val request = OtpVerifyRequest(mobile, "", otp, mobile)
                kmpLog("OTP_DEBUG", "▶ POST verify-otp (${otp.length} digits)")
                val response = httpClient.post("${BASE_URL}api/user-management/verify-otp") {
                    // With expectSuccess off, Ktor returns non-2xx responses instead of throwing.
                    // Their bodies can then be read, and wrong codes are counted below.
                    expectSuccess = false
                    setBody(request)
                    contentType(ContentType.Application.Json)
                }

                val bodyText = response.bodyAsText()
                val statusCode = response.status.value
                
                // Capture token from headers (various capitalizations)
                val headerToken = response.headers["x-auth-token"]
                    ?: response.headers["X-Auth-Token"]
                    ?: response.headers["Authorization"]
                // Fallback: Try to parse token from body (backend may send it there)
                val bodyToken = extractToken(bodyText)
                // A header token takes priority over one found in the body.
                val finalToken = headerToken ?: bodyToken
                
                kmpLog("OTP_DEBUG", "◀ HTTP $statusCode")
                kmpLog("OTP_DEBUG", "◀ Body length: ${bodyText.length}")
                if (finalToken != null) {
                    kmpLog("OTP_DEBUG", "◀ Found token (${finalToken.length} chars)")
                } else {
                    kmpLog("OTP_DEBUG", "◀ WARNING: No token found in headers or body")
                }

                // Verify both HTTP status and success flag in body
                val isSuccess = response.status.isSuccess() && isResponseSuccessful(bodyText, statusCode)

                // Success needs a 2xx status and a body that isResponseSuccessful accepts. A 200
                // with {"success":false} is treated as a wrong code.
                if (!isSuccess) {
                    // A server error is no wrong code: it is reported as the catch below does, uncounted.
                    if (statusCode >= 500) throw ResponseException(response, bodyText)
                    // Only non-5xx failures reach this point, so a 4xx or a rejecting 2xx body
                    // uses a verify attempt. For example, attemptsLeft 1 gives "1 attempt left",
                    // and 2 gives "2 attempts left".
                    val updatedStatus = attemptTracker.recordAttempt(AttemptType.VERIFY, mobile)
                    val errorMessage = if (updatedStatus.isBlocked) {
                        "Too many incorrect attempts. Login locked for ${formatCooldown(updatedStatus.remainingSeconds)}."
                    } else {
                        "Invalid OTP. ${updatedStatus.attemptsLeft} attempt${if (updatedStatus.attemptsLeft == 1) "" else "s"} left."
                    }
                    AppModule.notificationService.showSnackbar(errorMessage)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = errorMessage,
                        isBlocked = updatedStatus.isBlocked,
                        blockRemainingSeconds = updatedStatus.remainingSeconds,
                        verifyAttemptsLeft = updatedStatus.attemptsLeft
                    )
                    if (updatedStatus.isBlocked) startBlockCountdown(updatedStatus.remainingSeconds)
                    return@launch
                }

                // On success the tracker's record for this mobile is cleared and any running block
                // countdown is stopped.
                attemptTracker.reset(mobile)
                blockTimerJob?.cancel()

                // The session is stored even without a token, with an empty string in its place.
                sessionStore.setSession(mobile, finalToken ?: "")

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = null,
                    verificationSuccess = true,
                    authToken = finalToken,
                    isBlocked = false
                )

                // Fetch account info after successful verification
                if (finalToken != null) {
                    fetchAccountInfo(finalToken)
                }
            } catch (e: Exception) {
                kmpLog("OTP_DEBUG", "✖ Exception — ${e::class.simpleName}: ${e.message}")
                // Network errors and the 5xx ResponseException rethrown above both end here, and
                // neither is recorded as an attempt.
                val errorMessage = NetworkConfig.parseErrorMessage(e)
                AppModule.notificationService.showSnackbar(errorMessage)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = errorMessage
                )
            }
        }
    }

    /**
     * Helper function to extract a "token" or "accessToken" from a raw JSON body string
     * if it wasn't found in the headers.
     */
    private fun extractToken(rawBody: String): String? {
        // Searches in this order: top-level token, top-level accessToken, then the same two keys
        // inside a "data" object. A JSON string's toString keeps its quotes, hence trim('"'). A
        // JSON null becomes the text "null" and is rejected, as is any value of five characters or
        // fewer. For example, {"data":{"token":"abc123xyz"}} returns abc123xyz.
        return try {
            if (rawBody.isBlank()) return null
            val jsonElement = json.parseToJsonElement(rawBody)
            val jsonObject = jsonElement as? JsonObject ?: return null
            
            // Try direct "token" or "accessToken" fields
            val token = jsonObject["token"]?.toString()?.trim()?.trim('"')
                ?: jsonObject["accessToken"]?.toString()?.trim()?.trim('"')
            
            if (token != null && token != "null" && token.length > 5) return token

            // Try looking into "data" object if it exists
            val data = jsonObject["data"] as? JsonObject
            val nestedToken = data?.get("token")?.toString()?.trim()?.trim('"')
                ?: data?.get("accessToken")?.toString()?.trim()?.trim('"')
            
            if (nestedToken != null && nestedToken != "null" && nestedToken.length > 5) return nestedToken
            
            null
        } catch (e: Exception) {
            // Any body that fails to parse yields null, so a missing token never fails the verify.
            null
        }
    }

    /**
     * Uses the given token, or else the stored one. With neither, it logs and returns without
     * launching a coroutine.
     */
    fun fetchAccountInfo(manualToken: String? = null) {
        val token = manualToken ?: _uiState.value.authToken
        if (token == null) {
            kmpLog("ACCOUNT_INFO", "Skipping fetch: token is null")
            return
        }

        viewModelScope.launch {
            // Set loading for initial fetch (prevents UI flicker on subsequent calls if data exists)
            if (_uiState.value.accountInfo == null) {
                _uiState.value = _uiState.value.copy(isLoading = true)
            }

            try {
                kmpLog("ACCOUNT_INFO", "▶ GET account-info, url=${BASE_URL}api/user-management/account-info")
                // The token travels in the X-Auth-Token header. This request does not turn off
                // expectSuccess, so whether a non-2xx response throws depends on the client. Both
                // outcomes clear isLoading.
                val response = httpClient.get("${BASE_URL}api/user-management/account-info") {
                    header("X-Auth-Token", token)
                    contentType(ContentType.Application.Json)
                }

                val bodyText = response.bodyAsText()
                val statusCode = response.status.value

                kmpLog("ACCOUNT_INFO", "◀ HTTP $statusCode")
                kmpLog("ACCOUNT_INFO", "◀ Body length: ${bodyText.length}")

                if (statusCode in 200..299) {
                    // Three outcomes are possible. A wrapper with data yields that data. A wrapper
                    // with null data is decoded again as a root AccountInfo. A failed wrapper
                    // decode also falls back to the root decode. If the root decode throws too,
                    // the outer catch only clears isLoading.
                    val parsedData = try {
                        // Try wrapped format first
                        val response = json.decodeFromString<AccountInfoResponse>(bodyText)
                        if (response.data != null) {
                            kmpLog("ACCOUNT_INFO", "Parsed from AccountInfoResponse wrapper")
                            response.data
                        } else {
                            // If wrapper is present but data is null, fallback to root
                            kmpLog("ACCOUNT_INFO", "Wrapper data was null, trying direct parse")
                            json.decodeFromString<AccountInfo>(bodyText)
                        }
                    } catch (e: Exception) {
                        // If wrapped parsing fails, try root format directly
                        kmpLog("ACCOUNT_INFO", "Wrapped decode failed: ${e.message}, trying direct root decode")
                        json.decodeFromString<AccountInfo>(bodyText)
                    }
                    
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        accountInfo = parsedData
                    )
                    kmpLog("ACCOUNT_INFO", "Account info mapped: ${parsedData != null}")
                } else {
                    kmpLog("ACCOUNT_INFO", "Failed with status $statusCode")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false
                    )
                }
            } catch (e: Exception) {
                kmpLog("ACCOUNT_INFO", "Exception - ${e.message}")
                _uiState.value = _uiState.value.copy(
                    isLoading = false
                )
            }
        }
    }

    /**
     * Precedence: any non-2xx status is false; a "success" field of true or false decides next;
     * otherwise a "status" field decides; otherwise the presence of a token key; otherwise true.
     * For example, {"success":"yes","status":"ok"} returns false because "ok" is not accepted.
     * {"message":"sent"} returns true. A body that is not a JSON object returns false.
     */
    private fun isResponseSuccessful(rawBody: String, statusCode: Int): Boolean {
        if (statusCode !in 200..299) return false
        return try {
            val jsonElement = json.parseToJsonElement(rawBody)
            val jsonObject = jsonElement as? JsonObject ?: return false
            
            // 1. Check for explicit "success" field
            jsonObject["success"]?.let {
                // A JSON null or any other value falls through to the status check.
                val success = it.toString().trim().trim('"').lowercase()
                if (success == "true") return true
                if (success == "false") return false
            }
            
            // 2. Check for "status" field; any other status, e.g. "failure", is a failure
            jsonObject["status"]?.let {
                val status = it.toString().trim().trim('"').lowercase()
                // An empty status string counts as success.
                return status == "success" || status == "" || status == "true"
            }

            // 3. Check if "token" or "accessToken" exists
            if (jsonObject["token"] != null || jsonObject["accessToken"] != null) return true

            // 4. Default to 2xx status code if no explicit fail flags
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Like verifyOtp, this checks the block first and returns before any request. Otherwise it
     * clears the boxes and the success flag, then posts otp-sign-in. Only a successful resend is
     * recorded against the resend limit.
     */
    fun resendOtp() {
        viewModelScope.launch {
            val resendStatus = attemptTracker.status(AttemptType.RESEND, _uiState.value.mobileNumber)
            if (resendStatus.isBlocked) {
                _uiState.update {
                    it.copy(
                        isBlocked = true,
                        blockRemainingSeconds = resendStatus.remainingSeconds,
                        errorMessage = "Too many resend requests. Try again in ${formatCooldown(resendStatus.remainingSeconds)}."
                    )
                }
                startBlockCountdown(resendStatus.remainingSeconds)
                return@launch
            }

            _uiState.update {
                it.copy(
                    otpValues = List(6) { "" },
                    isLoading = true,
                    errorMessage = null,
                    verificationSuccess = false
                )
            }
            try {
                val mobile = _uiState.value.mobileNumber
                if (mobile.isNotEmpty()) {
                    val request = OtpSignInRequest(userName = mobile)
                    val response = httpClient.post("${BASE_URL}api/user-management/otp-sign-in") {
                        setBody(request)
                        contentType(ContentType.Application.Json)
                    }
                    
                    val bodyText = response.bodyAsText()
                    val statusCode = response.status.value
                    println("OTP_DEBUG: ◀ Resend HTTP $statusCode, body length: ${bodyText.length}")

                    // Verify both HTTP status and success flag in body
                    val isSuccess = response.status.isSuccess() && isResponseSuccessful(bodyText, statusCode)

                    if (isSuccess) {
                        // The resend that reaches the limit still goes through; only the next one
                        // is stopped by the check at the top.
                        val updatedStatus = attemptTracker.recordAttempt(AttemptType.RESEND, mobile)
                        _uiState.value = _uiState.value.copy(
                            otpValues = List(6) { "" },
                            isLoading = false,
                            errorMessage = if (updatedStatus.isBlocked) {
                                "Resend limit reached. Try again in ${formatCooldown(updatedStatus.remainingSeconds)}."
                            } else {
                                null
                            },
                            isBlocked = updatedStatus.isBlocked,
                            blockRemainingSeconds = updatedStatus.remainingSeconds,
                            resendAttemptsLeft = updatedStatus.attemptsLeft
                        )
                        if (updatedStatus.isBlocked) startBlockCountdown(updatedStatus.remainingSeconds)
                    } else {
                        _uiState.value = _uiState.value.copy(
                            otpValues = List(6) { "" },
                            isLoading = false,
                            errorMessage = NetworkConfig.parseErrorMessage(ResponseException(response, bodyText))
                        )
                    }
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Mobile number not available"
                    )
                }
                // The cooldown restarts after every outcome that is not blocked, including a
                // failed request and a missing mobile.
                startResendTimer()
            } catch (e: Exception) {
                val errorMessage = NetworkConfig.parseErrorMessage(e)
                _uiState.value = _uiState.value.copy(
                    errorMessage = errorMessage,
                    isLoading = false
                )
                startResendTimer()
            }
        }
    }

    /**
     * The cooldown is fixed at 45 seconds. canResendOtp becomes true only on the last tick, after
     * 45 one-second delays.
     */
    private fun startResendTimer() {
        resendTimerJob?.cancel()
        _uiState.value = _uiState.value.copy(canResendOtp = false, resendTimer = 45)
        resendTimerJob = viewModelScope.launch {
            var cooldown = 45
            while (cooldown > 0) {
                kotlinx.coroutines.delay(1000)
                cooldown--
                _uiState.value = _uiState.value.copy(
                    resendTimer = cooldown,
                    canResendOtp = cooldown == 0
                )
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    private fun formatCooldown(seconds: Long): String {
        // Minutes are rounded up. 61 s gives (61+59)/60 = 2, shown as "2 min". 60 s gives "1 min",
        // and 59 s gives "59 sec".
        return if (seconds >= 60) "${(seconds + 59) / 60} min" else "$seconds sec"
    }

    /**
     * Replaces the whole state with defaults and clears hasInitialized, so the next initialize
     * runs fully even for the same mobile.
     */
    fun resetOtp() {
        _uiState.value = OtpVerificationUiState()
        hasInitialized = false
    }

    /**
     * Clears only the success flag and keeps the token, mobile and account info.
     */
    fun resetVerificationStatus() {
        _uiState.value = _uiState.value.copy(verificationSuccess = false)
    }

    /**
     * The timer jobs also belong to viewModelScope. The SMS listener does not, so it must be
     * stopped here.
     */
    override fun onCleared() {
        super.onCleared()
        resendTimerJob?.cancel()
        blockTimerJob?.cancel()
        smsRetriever.stopListening()
    }
}
