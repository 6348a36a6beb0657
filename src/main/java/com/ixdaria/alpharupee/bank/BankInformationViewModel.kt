/*
 * Holds the bank-details form as a single StateFlow of BankInformationUiState and moves it through
 * prefill, input filtering, penny-drop verification and saving. On creation it reads the current
 * entity from the repository to prefill the applicant name, loan amount, account number and IFSC.
 * verifyAccount validates the form, saves the unverified account, and then asks the repository for
 * a penny-drop check. A Verified result is saved again with its verification details and kept in
 * verifiedAccount, so a later saveBankAccount sends them too. Every outcome is reported through
 * state flags or a snackbar.
 */
package com.ixdaria.alpharupee.bank

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.bank.data.dto.AlrpBankAccount
import com.ixdaria.alpharupee.bank.data.dto.BankAccount
import com.ixdaria.alpharupee.bank.data.dto.BankAccountSubmitRequest
import com.ixdaria.alpharupee.bank.data.dto.PennyDropOutcome
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.network.entityField
import com.ixdaria.alpharupee.network.entityFieldNull
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The repository defaults to the shared instance in AppModule, and a different one can be passed
 * in.
 */
class BankInformationViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository
) : ViewModel() {

    /**
     * Every handler changes state through update with copy, so fields it does not touch keep their
     * values.
     */
    private val _uiState = MutableStateFlow(BankInformationUiState())
    val uiState: StateFlow<BankInformationUiState> = _uiState.asStateFlow()

    // The account returned by a successful penny-drop, reused when the user saves.
    private var verifiedAccount: BankAccount? = null

    /**
     * Matches 11 characters: four capital letters, a literal 0, then six capital letters or
     * digits, so "HDFC0001234" passes. It is case-sensitive, but onIfscCodeChange already
     * uppercases input.
     */
    private val ifscRegex = Regex("^[A-Z]{4}0[A-Z0-9]{6}$")

    init {
        // Loading starts as soon as the ViewModel is built, so prefill can arrive while the user
        // is already typing.
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            val response = repository.currentEntity()
            // With no current entity the state is left exactly as it was.
            if (response != null) {
                val entity = response.data
                val extractedName = extractApplicantName(response)
                val extractedAmount = extractLoanAmount(response)
                val prefilledAccountNumber = entity?.stringAt(
                    "alrpBankAccount", "alrpBankAccount", "bankAccount", "account_number", "value"
                )
                val prefilledIfsc = entity?.stringAt(
                    "alrpBankAccount", "alrpBankAccount", "bankAccount", "ifsc_code", "value"
                )

                // Name, account number and IFSC replace the current values only when the entity
                // has them. loanAmount is always overwritten, even with null. Both account-number
                // fields get the same prefilled value, so they start out matching.
                _uiState.update { current ->
                    current.copy(
                        accountHolderName = extractedName ?: current.accountHolderName,
                        accountNumber = prefilledAccountNumber ?: current.accountNumber,
                        confirmAccountNumber = prefilledAccountNumber ?: current.confirmAccountNumber,
                        ifscCode = prefilledIfsc ?: current.ifscCode,
                        loanAmount = extractedAmount
                    )
                }
                // Derive the bank name from the prefilled IFSC.
                prefilledIfsc?.let { onIfscCodeChange(it) }
            }
        }
    }

    // Aadhaar vendor display name first, then the Aadhaar name parts, then PAN data.
    private fun extractApplicantName(response: EntitySaveResponse): String? {
        val entity = response.data ?: return null

        // The first source that yields a non-blank value wins, and later sources are not read.
        entity.stringAt("aadhaar", "vendorData", "displayFullName")?.let { return it }

        // Only the parts that are present are joined, so a first name "A" and last name "B" give
        // "A B". With no parts the joined string is empty and ifBlank turns it into null.
        val aadhaarFullName = listOfNotNull(
            entity.stringAt("aadhaar", "data", "firstName"),
            entity.stringAt("aadhaar", "data", "middleName"),
            entity.stringAt("aadhaar", "data", "lastName")
        ).joinToString(" ").ifBlank { null }
        if (aadhaarFullName != null) return aadhaarFullName

        return entity.stringAt("pan", "data", "nameAsOnCard")
            ?: entity.stringAt("pan", "vendorData", "rawNameAsOnCard")
    }

    // Sanctioned amount net of processing fees. Falls back to the sanctioned amount alone,
    // then to the raw credeau loanAmount.
    private fun extractLoanAmount(response: EntitySaveResponse): String? {
        val entity = response.data ?: return null

        // toIntOrNull rejects values such as "50000.00" or ones outside Int range, so those count
        // as missing.
        val sanctioned = entity.stringAt(
            "alrpLoanDetails", "alrpLoanDetails", "loanDetails", "sanctioned_amount", "value"
        )?.toIntOrNull()
        val processingFee = entity.stringAt(
            "alrpLoanDetails", "alrpLoanDetails", "loanDetails", "processing_fees", "value"
        )?.toIntOrNull()

        // For example, a sanctioned amount of 50000 and a fee of 2000 give "48000".
        if (sanctioned != null && processingFee != null) {
            return (sanctioned - processingFee).toString()
        }
        // A missing or unparsable fee leaves the sanctioned amount unchanged, e.g. "50000".
        sanctioned?.let { return it.toString() }

        // The credeau value is returned as stored, without numeric parsing.
        return entity.stringAt("credeau", "loanAmount")
    }

    // Returns null if any segment is missing or not an object, or the value is JSON null or blank.
    private fun JsonObject.stringAt(vararg path: String): String? {
        var cursor: JsonObject = this
        // Every key except the last must name a nested object. With a single key the loop does
        // nothing and the value is read from this object.
        for (key in path.dropLast(1)) cursor = (cursor[key] as? JsonObject) ?: return null
        return cursor[path.last()]?.takeIf { it !is JsonNull }?.jsonPrimitive?.content?.trim()?.ifBlank { null }
    }

    fun resetForNewApplication() {
        // Clearing verifiedAccount as well stops a previous application's verification from being
        // sent by the next save.
        verifiedAccount = null
        _uiState.value = BankInformationUiState()
    }

    fun onAccountNumberChange(number: String) {
        // Keeps digits only, capped at 18, so "1234-5678 90" becomes "1234567890". Editing also
        // clears any shown error.
        val filtered = number.filter { it.isDigit() }.take(18)
        _uiState.update { it.copy(accountNumber = filtered, errorMessage = null) }
    }

    fun onConfirmAccountNumberChange(number: String) {
        val filtered = number.filter { it.isDigit() }.take(18)
        _uiState.update { it.copy(confirmAccountNumber = filtered, errorMessage = null) }
    }

    fun onIfscCodeChange(code: String) {
        // "hdfc 0001234" becomes "HDFC0001234". The cap of 11 matches the length the IFSC regex
        // requires.
        val filtered = code.uppercase().filter { it.isLetterOrDigit() }.take(11)
        _uiState.update { it.copy(ifscCode = filtered, errorMessage = null) }

        // The bank name is chosen from the first four characters, e.g. "SBIN0" gives "State Bank
        // of India". Unlisted prefixes get a generic name, and fewer than four characters clear
        // it.
        if (filtered.length >= 4) {
            val bankName = when (filtered.take(4)) {
                "HDFC" -> "HDFC Bank Ltd."
                "ICIC" -> "ICICI Bank"
                "SBIN" -> "State Bank of India"
                "KKBK" -> "Kotak Mahindra Bank"
                "AXIS" -> "Axis Bank"
                else -> "Commercial Bank"
            }
            // This is a second update after the IFSC one, so collectors may see the new code
            // before the bank name changes.
            _uiState.update { it.copy(bankName = bankName) }
        } else {
            _uiState.update { it.copy(bankName = "") }
        }
    }

    fun onAgreedChange(agreed: Boolean) {
        _uiState.update { it.copy(isAgreed = agreed, errorMessage = null) }
    }

    /**
     * Checks run in order (length, agreement, IFSC), and the first failure sets errorMessage and
     * returns before any network call. The upper limit of 18 digits is already enforced by the
     * input filter.
     */
    fun verifyAccount() {
        val currentState = _uiState.value

        if (currentState.accountNumber.length < 9) {
            _uiState.update { it.copy(errorMessage = "Account number must be 9-18 digits") }
            return
        }

        if (!currentState.isAgreed) {
            _uiState.update { it.copy(errorMessage = "Please agree to the terms") }
            return
        }

        if (!ifscRegex.matches(currentState.ifscCode)) {
            _uiState.update { it.copy(errorMessage = "Invalid IFSC format (e.g., HDFC0001234)") }
            return
        }

        // The work runs in viewModelScope, so it is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // Persist the account fields first, without verification details.
            persistBankAccount(verified = null).onFailure { error ->
                verifiedAccount = null
                // A failed first save stops the flow before the penny drop and shows a snackbar
                // instead of setting errorMessage.
                AppModule.notificationService.showSnackbar(
                    error.message ?: "Failed to save bank details"
                )
                _uiState.update { it.copy(isLoading = false) }
                return@launch
            }

            // The number and IFSC come from the state captured before launch, while
            // persistBankAccount reads the live state when it runs.
            when (
                val outcome = repository.verifyBankAccountPennyDrop(
                    accountNumber = currentState.accountNumber,
                    ifsc = currentState.ifscCode.uppercase(),
                )
            ) {
                is PennyDropOutcome.Verified -> {
                    // Kept so that a later saveBankAccount sends the verification details again.
                    verifiedAccount = outcome.account
                    // Persist the verified account right away.
                    persistBankAccount(outcome.account).onFailure { error ->
                        verifiedAccount = null
                        AppModule.notificationService.showSnackbar(
                            error.message ?: "Failed to save bank details"
                        )
                        _uiState.update { it.copy(isLoading = false) }
                        return@launch
                    }
                    // Navigation to the verified screen is signalled only after the verified save
                    // also succeeds.
                    _uiState.update { it.copy(isLoading = false, navigateToVerified = true) }
                }
                is PennyDropOutcome.NotVerified -> {
                    // Cleared so that a later save sends the account as unverified.
                    verifiedAccount = null
                    // The reason is carried in state for the failure screen to show.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            navigateToFailed = true,
                            failureReason = outcome.reason
                        )
                    }
                }
                is PennyDropOutcome.Error -> {
                    verifiedAccount = null
                    // An Error stays on this screen and sets no navigation flag.
                    AppModule.notificationService.showSnackbar(outcome.message)
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        }
    }

    // Writes the current account number / IFSC (plus verification details, if available) to
    // the entity -- shared by the plain "Save" path and the save that follows verification.
    private suspend fun persistBankAccount(verified: BankAccount?): Result<Unit> {
        // Reads the state at call time, so edits made after verifyAccount started are what get
        // written.
        val current = _uiState.value
        val submitRequest = BankAccountSubmitRequest(
            alrpBankAccount = AlrpBankAccount(
                bankAccount = BankAccount(
                    account_number = entityField("String", current.accountNumber),
                    ifsc_code = entityField("IFSC", current.ifscCode.uppercase()),
                    isVerified = verified?.isVerified ?: entityField("ReferenceCode", false),
                    verifiedOn = verified?.verifiedOn ?: entityFieldNull("LocalDate"),
                    verificationMode = verified?.verificationMode ?: entityFieldNull("String")
                )
            )
        )
        // map with an empty lambda drops the response body, and failures pass through unchanged.
        return repository.submitBankAccount(submitRequest).map { }
    }

    fun saveBankAccount() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // Unlike verifyAccount, a failed save is shown in errorMessage rather than a snackbar.
            persistBankAccount(verifiedAccount).fold(
                onSuccess = {
                    _uiState.update { it.copy(isLoading = false, isSaved = true) }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = error.message ?: "Failed to save bank details"
                        )
                    }
                }
            )
        }
    }

    /**
     * navigateToVerified, navigateToFailed and isSaved each act as one-shot navigation signals. The screen must
     * clear them after acting, or the navigation fires again.
     */
    fun onVerifiedNavigationHandled() {
        _uiState.update { it.copy(navigateToVerified = false) }
    }

    fun onFailedNavigationHandled() {
        _uiState.update { it.copy(navigateToFailed = false) }
    }

    fun onSavedNavigationHandled() {
        // Only this flag is reset, and the rest of the state is kept.
        _uiState.update { it.copy(isSaved = false) }
    }

    fun restoreData(savedState: BankInformationUiState?) {
        if (savedState == null) return
        // Replaces the whole state at once. verifiedAccount is not restored, so saving after a
        // restore sends the account without verification details until verifyAccount runs again.
        _uiState.value = savedState
    }
}
