/*
 * Builds the dashboard screen state by loading the user's application, overdue loans and loan
 * lists from the repository into one DashboardUiState, which is exposed as a read-only StateFlow.
 * The entry points onDashboardEntered, loadDashboardData and refresh each launch a coroutine that
 * raises a progress flag, runs fetchDashboardData, and then lowers the flag. fetchDashboardData
 * makes three calls in order: the owned application, then overdue loans, then fetchLoans. Profile
 * fields are read from nested JSON under the entity's data through stringAt, and fall back to
 * values already in state. Repayment fetches an access key and hands it to the payment launcher,
 * whose callback clears loading and reloads the dashboard after a success.
 */
package com.ixdaria.alpharupee.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.loan.data.dto.toRupee
import com.ixdaria.alpharupee.payment.EasebuzzConfig
import com.ixdaria.alpharupee.payment.EasebuzzPaymentLauncher
import com.ixdaria.alpharupee.payment.EasebuzzStatus
import com.ixdaria.alpharupee.payment.fetchAccessKey
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.ApplicationDecision
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.toDecision
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.round

/**
 * Uses the AppModule repository unless the caller supplies another one.
 */
class DashboardViewModel(
    private val appRepository: ApplicationRepository = AppModule.applicationRepository,
) : ViewModel() {

    /**
     * This class is the only writer of the state. Every change goes through update with copy, so
     * fields that a step does not name keep their previous values.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    /** Call this whenever the dashboard becomes the active screen: switches to the home tab and reloads. */
    fun onDashboardEntered() {
        // The tab is switched before the load starts, so the screen changes at once while data is
        // still loading.
        _uiState.update { it.copy(selectedTab = DashboardTab.HOME) }
        loadDashboardData()
    }

    fun loadDashboardData() {
        viewModelScope.launch {
            // isLoading is cleared only after fetchDashboardData has suspended through all three
            // of its fetches.
            _uiState.update { it.copy(isLoading = true) }
            fetchDashboardData()
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Runs the same fetch but drives isRefreshing instead of isLoading, so the two
            // indicators can be shown separately.
            _uiState.update { it.copy(isRefreshing = true) }
            fetchDashboardData()
            _uiState.update { it.copy(isRefreshing = false) }
        }
    }

    /**
     * Reloads only the active and closed loan lists. It skips the application and overdue data and
     * sets no progress flag.
     */
    fun refreshLoans() {
        viewModelScope.launch {
            fetchLoans()
        }
    }

    private suspend fun fetchDashboardData() {
        val response = appRepository.fetchOwnedApplication()

        if (response.isSuccess) {
            val entity = response.getOrNull()
            // A success with no entity means the user has no application. All application fields
            // are reset to NONE or null, while the user profile fields are left as they were.
            if (entity == null) {
                _uiState.update {
                    it.copy(
                        hasLoadedApplicationState = true,
                        applicationLoadFailed = false,
                        errorMessage      = null,
                        applicationStatus = ApplicationDisplayStatus.NONE,
                        applicationAmount = null,
                        applicationDate   = null,
                        applicationId     = null,
                        applicationServerStatus = null,
                        resumeStage       = null,
                        resumeLabel       = null,
                    )
                }
            } else {
                // Each profile value falls back to the current state value when the entity lacks
                // it, so a partial response does not blank data already on screen.
                val stage                = appRepository.resumeStage()
                val displayName          = extractApplicantName(entity)                                     ?: _uiState.value.userName
                // The session mobile number is used only while a token exists, and it is prefixed
                // with "+91 ". If there is no token or no mobile number, the old phone value is
                // kept.
                val phone                = if (AppModule.sessionStore.getToken() != null)
                    AppModule.sessionStore.mobile()?.let { "+91 $it" } ?: _uiState.value.userPhone
                else
                    _uiState.value.userPhone
                val customerId           = entity.entityTypeValue                                            ?: _uiState.value.customerId
                val address              = extractFullAddress(entity)                                        ?: _uiState.value.userAddress
                val maskedPan            = extractMaskedPan(entity)                                          ?: _uiState.value.panMasked
                val maskedAadhaar        = extractMaskedAadhaar(entity)                                      ?: _uiState.value.aadhaarMasked
                // Unlike the other fields, the profile image has no fallback, so a missing image
                // clears the one shown.
                val profileImageBase64   = extractProfileImage(entity)
                // isKycVerified is true only when the derived status is APPROVED or ACTIVE.
                val isActivated          = when (toDisplayStatus(entity)) {
                    ApplicationDisplayStatus.APPROVED,
                    ApplicationDisplayStatus.ACTIVE -> true
                    else -> false
                }
                // The amount gets "₹" with no space, unlike toRupeeString. Without
                // entityTypeValue, the id shown is the last 8 characters of entity.id in upper
                // case: "abc123def456" gives "23DEF456".
                _uiState.update {
                    it.copy(
                        hasLoadedApplicationState = true,
                        applicationLoadFailed    = false,
                        errorMessage             = null,
                        applicationStatus        = toDisplayStatus(entity),
                        applicationAmount        = extractLoanAmount(entity)?.let { amt -> "₹$amt" },
                        applicationDate          = toDisplayDate(entity.submittedOn ?: entity.createdDate),
                        applicationId            = entity.entityTypeValue
                                                       ?: entity.id.takeLast(8).uppercase(),
                        applicationServerStatus  = entity.status,
                        resumeStage              = stage,
                        resumeLabel              = toLabel(stage),
                        userName                 = displayName,
                        userPhone                = phone,
                        customerId               = customerId,
                        isKycVerified            = isActivated,
                        userAddress              = address,
                        panMasked                = maskedPan,
                        aadhaarMasked            = maskedAadhaar,
                        userProfileImage         = profileImageBase64,
                    )
                }
            }
        } else {
            // On failure, only the error, the load flags and the status change. The amount, date
            // and profile fields keep their previous values.
            val cause = response.exceptionOrNull()
            if (cause != null) {
                _uiState.update {
                    it.copy(
                        hasLoadedApplicationState = true,
                        applicationLoadFailed = true,
                        errorMessage      = NetworkConfig.parseErrorMessage(cause),
                        applicationStatus = ApplicationDisplayStatus.NONE,
                    )
                }
            }
        }

        // ── Fetch overdue loans ───────────────────────────────────────────────────
        val overdueResult = appRepository.fetchOverdueLoans()
        // Only items with isOverdue are counted. For example, loans due 1200.5 over 5 days and 300
        // over 12 days give "₹ 1,500.50" and 12 days, along with the account id of the first
        // overdue loan in list order.
        overdueResult.onSuccess { list ->
            val overdue = list.filter { it.isOverdue }
            if (overdue.isNotEmpty()) {
                val totalDue   = overdue.sumOf { it.demandDueAmount }
                // maxOf throws on an empty list, so the isNotEmpty check above is required.
                val maxDays    = overdue.maxOf { it.daysPastDue }
                val firstLoan  = overdue.firstOrNull()
                _uiState.update {
                    it.copy(
                        hasOverdue      = true,
                        overdueAmountDue = totalDue.toRupeeString(),
                        overdueDaysPastDue = maxDays,
                        overdueAccountId = firstLoan?.accountId,
                    )
                }
            } else {
                // Having no overdue loans clears every overdue field, so a banner from an earlier
                // load disappears.
                _uiState.update { it.copy(hasOverdue = false, overdueAmountDue = null, overdueDaysPastDue = 0, overdueAccountId = null) }
            }
        }
        // A failed overdue fetch is treated the same as having no overdue loans.
        overdueResult.onFailure {
            // On failure default to no overdue
            _uiState.update { it.copy(hasOverdue = false, overdueAmountDue = null, overdueDaysPastDue = 0, overdueAccountId = null) }
        }

        // ── Fetch loans ──────────────────────────────────────────────────────────
        fetchLoans()
    }

    /**
     * Loans are split by isClosed. A null accountId becomes "" in both card types.
     */
    private suspend fun fetchLoans() {
        val loansResult = appRepository.fetchLoanDetails()
        loansResult.onSuccess { loans ->
            val (closed, active) = loans.partition { it.isClosed }
            _uiState.update {
                it.copy(
                    activeLoans = active.map { loan ->
                        ActiveLoanCardData(
                            accountId         = loan.accountId ?: "",
                            amount            = loan.payOffAndDueAmount.toRupee(),
                            repayIn           = loan.repayInLabel(),
                            paid              = loan.totalRepaid.toRupee(),
                            total             = loan.totalRepayableFormatted(),
                            progress          = loan.repaymentProgress(),
                        )
                    },
                    closedLoans = closed.map { loan ->
                        ClosedLoanCardData(
                            accountId   = loan.accountId ?: "",
                            amount      = loan.repaidAmountFormatted()
                        )
                    },
                    hasLoadedLoans = true
                )
            }
        }
        // hasLoadedLoans is set even on failure, so the screen leaves its loading state and shows
        // empty lists.
        loansResult.onFailure {
            // On failure silently show empty state
            _uiState.update { it.copy(activeLoans = emptyList(), closedLoans = emptyList(), hasLoadedLoans = true) }
        }
    }

    /** Converts a Double rupee amount to "₹ X,XXX.XX" format. */
    private fun Double.toRupeeString(): String {
        // The amount is rounded to whole paise first, so 1234567.891 becomes 123456789 paise,
        // which splits into 1234567 rupees and "89" paise.
        val paise = round(this * 100).toLong()
        val rupees = paise / 100
        val paiseStr = (paise % 100).toString().padStart(2, '0')
        // Reversing, chunking by three and reversing back groups digits in threes: "1234567"
        // becomes "1,234,567", so the result is "₹ 1,234,567.89".
        val rupeeStr = rupees.toString().reversed().chunked(3).joinToString(",").reversed()
        return "₹ $rupeeStr.$paiseStr"
    }

    // ─── Derive display status ────────────────────────────────────────────────
    // A non-pending decision is authoritative: ACTIVE, APPROVED or REJECTED.
    // PENDING   → IN_PROGRESS until the application is submitted past the APPLICATION
    //             stage, then UNDER_REVIEW.
    // Rejection rework: if "reworkInitiated" exists in data, always IN_PROGRESS.

    private fun toDisplayStatus(entity: EntitySaveResponse): ApplicationDisplayStatus {
        // 1. Authoritative decision says done
        when (entity.toDecision(AppModule.json)) {
            // A non-pending decision returns at once, so any rework flag or submission state is
            // ignored.
            ApplicationDecision.ACTIVE   -> return ApplicationDisplayStatus.ACTIVE
            ApplicationDecision.APPROVED -> return ApplicationDisplayStatus.APPROVED
            ApplicationDecision.REJECTED -> return ApplicationDisplayStatus.REJECTED
            // PENDING falls through to the rework and submission checks below.
            ApplicationDecision.PENDING  -> Unit  // keep going
        }

        // 2. Rejection rework reset → user must still complete flow
        val reworkInitiated = entity.status?.contains("REWORK", ignoreCase = true) == true
            || entity.data?.containsKey("reworkInitiated") == true
        // Rework is detected when status contains "REWORK" in any case, or when data merely has a
        // reworkInitiated key, whatever its value. This returns before the submission check.
        if (reworkInitiated) return ApplicationDisplayStatus.IN_PROGRESS

        // 3. Submitted — still at the APPLICATION stage means in progress,
        //    any later stage means under review.
        if (entity.isSubmitted == true) {
            // The stage is compared in upper case, so "application" and "Application" both count
            // as the APPLICATION stage.
            val stage = entity.stage?.uppercase()
            return if (stage == "APPLICATION" || reworkInitiated) {
                ApplicationDisplayStatus.IN_PROGRESS
            } else {
                // A submitted application at any other stage, including a missing stage, shows as
                // UNDER_REVIEW.
                ApplicationDisplayStatus.UNDER_REVIEW
            }
        }

        // 4. Not submitted yet — actively filling the form
        return ApplicationDisplayStatus.IN_PROGRESS
    }

    // ─── Stage label ─────────────────────────────────────────────────────────

    private fun toLabel(stage: AppStage): String = when (stage) {
        // The when must cover every AppStage, so adding a stage requires adding a label here.
        // COMPLETED maps to an empty label.
        AppStage.PAN               -> "PAN Verification"
        AppStage.AADHAAR           -> "Aadhaar Verification"
        AppStage.SELFIE            -> "Selfie Verification"
        AppStage.BASIC_INFORMATION -> "Basic Information"
        AppStage.LOAN_OFFER        -> "Loan Offer"
        AppStage.BANK_ACCOUNT      -> "Bank Account"
        AppStage.ESIGN             -> "E-Sign"
        AppStage.COMPLETED         -> ""
    }

    // ─── Loan amount extractor ───────────────────────────────────────────────

    private fun extractLoanAmount(entity: EntitySaveResponse): String? {
        val data = entity.data ?: return null
        // The sanctioned amount under the nested loan-details path is preferred. The credeau
        // loanAmount is used only when that path is missing or blank. The raw text is returned
        // unformatted.
        return data.stringAt("alrpLoanDetails", "alrpLoanDetails", "loanDetails", "sanctioned_amount", "value")
            ?: data.stringAt("credeau", "loanAmount")
    }

    // ─── Data extractors from EntitySaveResponse ────────────────────────────

    private fun extractApplicantName(entity: EntitySaveResponse): String? {
        // Sources are tried in order: Aadhaar display name, PAN card name, raw PAN name, and
        // finally the Aadhaar name parts that are present. For example, first name "A" with no
        // middle name and last name "B" gives "A B", and no parts at all give null.
        val data = entity.data ?: return null
        // Aadhaar vendorData has the full display name
        return data.stringAt("aadhaar", "vendorData", "displayFullName")
            ?: data.stringAt("pan", "data", "nameAsOnCard")
            ?: data.stringAt("pan", "vendorData", "rawNameAsOnCard")
            ?: listOfNotNull(
                data.stringAt("aadhaar", "data", "firstName"),
                data.stringAt("aadhaar", "data", "middleName"),
                data.stringAt("aadhaar", "data", "lastName"),
            ).joinToString(" ").takeIf { it.isNotBlank() }
    }

    private fun extractFullAddress(entity: EntitySaveResponse): String? {
        // The Aadhaar vendor display address is preferred over the data full_address.
        return entity.data?.stringAt("aadhaar", "vendorData", "displayAddress")
            ?: entity.data?.stringAt("aadhaar", "data", "full_address")
    }

    private fun extractMaskedPan(entity: EntitySaveResponse): String? {
        // The value is returned exactly as stored, and no masking is applied here. The PAN data
        // path wins over the vendor path.
        return entity.data?.stringAt("pan", "data", "panNumber")
            ?: entity.data?.stringAt("pan", "vendorData", "rawPanNumber")
    }

    private fun extractMaskedAadhaar(entity: EntitySaveResponse): String? {
        // The Aadhaar vendorData path is preferred over the data path, and the text is returned as
        // stored.
        return entity.data?.stringAt("aadhaar", "vendorData", "maskedAadhaarNumber")
            ?: entity.data?.stringAt("aadhaar", "data", "aadharNumber")
    }

    private fun extractProfileImage(entity: EntitySaveResponse): String? {
        val data = entity.data ?: return null
        // Paths run from the most nested live-capture locations to the flattest ones. The first
        // non-blank hit wins.
        val paths = listOf(
            listOf("livecapture", "liveCapture", "selfie", "vendorData", "profileImageBase64"),
            listOf("selfie", "liveCapture", "selfie", "vendorData", "profileImageBase64"),
            listOf("livecapture", "vendorData", "profileImageBase64"),
            listOf("selfie", "vendorData", "profileImageBase64"),
            listOf("selfie", "profileImageBase64"),
            listOf("livecapture", "profileImageBase64"),
        )
        for (path in paths) {
            val v = data.stringAt(*path.toTypedArray())
            if (!v.isNullOrBlank()) return v
        }
        // The Aadhaar profile image is used only when none of the selfie or live-capture paths
        // give a value.
        return data.stringAt("aadhaar", "vendorData", "profileImageBase64")
    }

    private fun JsonObject.stringAt(vararg path: String): String? {
        var cur: JsonObject = this
        for (key in path.dropLast(1)) {
            // Every key except the last must name a nested object. A missing key or a non-object
            // value returns null.
            cur = (cur[key] as? JsonObject) ?: return null
        }
        val el = cur[path.last()] ?: return null
        // The final element must be a primitive or JsonNull, because jsonPrimitive throws for an
        // object or an array. A number such as 50000 comes back as the text "50000".
        val raw = when (el) {
            is JsonNull -> null
            else -> el.jsonPrimitive.content
        }?.trim()
        // Trimmed text that is blank or equals "null" in any case becomes null, so "  NULL " and "
        // " both give null.
        return if (raw.isNullOrBlank() || raw.lowercase() == "null") null else raw
    }

    /** Converts ISO date "2024-05-22" to display date "22 May 2024". */
    private fun toDisplayDate(isoDate: String?): String? {
        if (isoDate.isNullOrBlank()) return null
        // Only the first 10 characters are parsed, so "2024-05-22T10:00:00Z" becomes "22 May
        // 2024". The day keeps its leading zero, so "2024-05-02" becomes "02 May 2024".
        val parts = isoDate.take(10).split("-")
        // Input that does not split into three parts, or that has an unknown month, is returned as
        // its first 10 characters unchanged.
        if (parts.size != 3) return isoDate.take(10)
        val month = when (parts[1]) {
            "01" -> "Jan"; "02" -> "Feb"; "03" -> "Mar"; "04" -> "Apr"
            "05" -> "May"; "06" -> "Jun"; "07" -> "Jul"; "08" -> "Aug"
            "09" -> "Sep"; "10" -> "Oct"; "11" -> "Nov"; "12" -> "Dec"
            else -> return isoDate.take(10)
        }
        return "${parts[2]} $month ${parts[0]}"
    }

    fun refreshCreditScore() {
        // isLoading is raised before the coroutine starts, so the flag is visible as soon as the
        // call returns.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                delay(1500)
                // The score range is 745 to 755, so the rating can only be "Excellent" (750 and
                // above) or "Good".
                val newScore = 745 + (0..10).random() // Simulation of a score refresh
                val newRating = when {
                    newScore >= 750 -> "Excellent"
                    newScore >= 700 -> "Good"
                    newScore >= 650 -> "Fair"
                    else -> "Poor"
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = null,
                        creditScore = newScore,
                        creditRating = newRating
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = NetworkConfig.parseErrorMessage(e)) }
            }
        }
    }

    fun updateUserName(name: String) {
        _uiState.update { it.copy(userName = name) }
    }

    fun selectTab(tab: DashboardTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    fun logout() {
        viewModelScope.launch {
            // Clears the session and the cached application, but leaves the UI state as it is.
            appRepository.clearSessionAndCachedApplication()
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun initiateRepayment(amount: String, launcher: EasebuzzPaymentLauncher) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                // The transaction id is "ALRP_" followed by the current epoch milliseconds. The
                // first name is the first non-blank word of userName, so "  A B" gives "A", and
                // "User" is used when there is none.
                val merchantTxn = "ALRP_" + Clock.System.now().toEpochMilliseconds()
                val name = _uiState.value.userName.split(" ").firstOrNull { it.isNotBlank() } ?: "User"
                val email = "test@example.com" // Use actual email if available
                // An empty string is sent when no mobile number is stored.
                val phone = AppModule.sessionStore.mobile() ?: ""
                
                // Initiate payment: fetch the access key
                val accessKey = fetchAccessKey(
                    key = EasebuzzConfig.KEY,
                    salt = EasebuzzConfig.SALT,
                    txnid = merchantTxn,
                    amount = amount,
                    productInfo = "Loan Repayment",
                    firstName = name,
                    email = email,
                    phone = phone,
                    subMerchantId = EasebuzzConfig.SUB_MERCHANT_ID,
                    testMode = EasebuzzConfig.TEST_MODE
                )
                
                // isLoading stays true until the launcher calls back. A success shows a snackbar
                // and calls loadDashboardData, which raises isLoading again for the reload. A
                // cancel or back press shows nothing, and every other status sets a generic error.
                launcher.launchPayment(
                    accessKey = accessKey,
                    payMode = EasebuzzConfig.PAY_MODE
                ) { result ->
                    _uiState.update { it.copy(isLoading = false) }
                    when (result.status) {
                        EasebuzzStatus.SUCCESS -> {
                            AppModule.notificationService.showSnackbar("Payment Successful!")
                            loadDashboardData() // Refresh the dashboard
                        }
                        EasebuzzStatus.USER_CANCELLED,
                        EasebuzzStatus.BACK_PRESSED -> {
                            // Cancelled by the user: nothing to show
                        }
                        else -> {
                            _uiState.update { it.copy(errorMessage = "Payment failed or was incomplete.") }
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while fetching the access key or launching the payment
                // clears isLoading and shows the parsed error message.
                _uiState.update { it.copy(isLoading = false, errorMessage = NetworkConfig.parseErrorMessage(e)) }
            }
        }
    }
}
