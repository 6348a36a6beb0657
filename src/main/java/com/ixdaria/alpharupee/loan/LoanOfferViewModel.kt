package com.ixdaria.alpharupee.loan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.saveAndOpenPdf
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.loan.data.dto.AlrpLoanDetails
import com.ixdaria.alpharupee.loan.data.dto.LoanDetails
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsSubmitRequest
import com.ixdaria.alpharupee.network.entityField
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.credeauData
import kotlin.math.floor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Drives the Loan Offer screen.
 *
 * - Pre-fills the requested amount from the current application ([ApplicationRepository.currentEntity]).
 * - Sanctioned amount defaults to the requested amount rounded down to the nearest ₹500.
 * - Processing fees (15%) and the repay date are derived client-side.
 * - "Accept & continue" persists the offer and marks it saved via [LoanOfferUiState.isSaved]
 *   so the screen can advance to the next step.
 * - "Download KFS" persists the offer, downloads its KFS document and opens it locally.
 */
class LoanOfferViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoanOfferUiState())
    val uiState: StateFlow<LoanOfferUiState> = _uiState.asStateFlow()

    init {
        loadOfferData()
    }

    /** Loads the requested amount from the current application and derives the offer defaults. */
    private fun loadOfferData() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            val data = repository.currentEntity()?.credeauData(AppModule.json)
            // A missing application or an amount that doesn't parse as a number gives 0.0, so the
            // offer defaults to 0 instead of failing.
            val requested = data?.loanAmountString?.toDoubleOrNull() ?: 0.0
            // Rounds down to a multiple of 500, e.g. 12,740 becomes 12,500 and 499 becomes 0.
            val sanctionedFloor = (floor(requested / 500.0) * 500.0)

            _uiState.update {
                it.copy(
                    isLoading = false,
                    proposedAmount = requested.toInt().toString(),
                    sanctionedAmount = sanctionedFloor.toInt().toString(),
                    maxAmount = sanctionedFloor,
                    repayDate = calculateRepayDate(LoanOfferConfig.TENURE),
                    processingFees = (sanctionedFloor * LoanOfferConfig.PROCESSING_FEE_PERCENTAGE).toInt().toString()
                )
            }
        }
    }

    /**
     * Calculates the repay date as tenure (days) added to today. Returns an abbreviated
     * "Mon day" string (e.g. "Jun 23").
     */
    private fun calculateRepayDate(tenureDays: Int): String {
        // Uses the device time zone so "today" matches the user's calendar. Adding days to a date
        // rolls over months, e.g. Jan 15 + 30 gives Feb 14.
        val closureDate = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
            .plus(tenureDays, DateTimeUnit.DAY)

        val monthName = closureDate.month.name.lowercase()
            .replaceFirstChar { it.uppercase() }

        // JUNE becomes "June", then "Jun". The day is not zero-padded, e.g. "Jun 3".
        return "${monthName.take(3)} ${closureDate.dayOfMonth}"
    }

    /**
     * Updates the sanctioned amount from user input and recalculates the 15% processing fees.
     */
    fun onSanctionedAmountChange(amount: String) {
        // Edits are ignored while a save is running or after the offer is saved, so the shown
        // amount matches what was submitted.
        if (uiState.value.isLoading || uiState.value.isSaved) return
        val newAmountNum = amount.toDoubleOrNull() ?: 0.0
        // The fee is 15% truncated to whole rupees, e.g. 12,500 gives 1875. Non-numeric input
        // keeps the typed text but sets fees to "0".
        val newFees = (newAmountNum * LoanOfferConfig.PROCESSING_FEE_PERCENTAGE).toInt().toString()
        _uiState.update {
            it.copy(
                sanctionedAmount = amount,
                processingFees = newFees
            )
        }
    }

    /**
     * Downloads the current loan offer's KFS document and opens it on-device.
     * Has no effect while the offer is loading/saving or a download is already in flight.
     */
    fun downloadKfs() {
        // This snapshot is what gets saved, so later edits made while the download runs are not
        // included.
        val state = uiState.value
        if (state.isDownloadingKfs || state.isLoading) return

        viewModelScope.launch {
            _uiState.update { it.copy(isDownloadingKfs = true) }

            // Persist the current offer first, then download the KFS document for it.
            saveLoanDetails(state).getOrElse { e ->
                AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
                // The flag must be cleared before the early return, or the download action stays
                // blocked.
                _uiState.update { it.copy(isDownloadingKfs = false) }
                return@launch
            }

            repository.downloadLoanOfferKfs()
                .onSuccess { report ->
                    // Save the PDF and open it with the platform PDF handler.
                    try {
                        saveAndOpenPdf(
                            fileName = report.fileName.ifBlank { "KFS.pdf" },
                            bytes = report.bytes
                        )
                    } catch (e: Exception) {
                        AppModule.notificationService.showSnackbar("Couldn't open the KFS document. Please try again.")
                    }
                }
                .onFailure { e ->
                    AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
                }

            // Reached after both success and failure of the download, so the flag is always
            // cleared here.
            _uiState.update { it.copy(isDownloadingKfs = false) }
        }
    }

    /** Builds the loan-details payload from [state] and submits it. */
    private suspend fun saveLoanDetails(state: LoanOfferUiState): Result<EntitySaveResponse> {
        val request = LoanDetailsSubmitRequest(
            alrpLoanDetails = AlrpLoanDetails(
                loanDetails = LoanDetails(
                    proposedAmount = entityField("BigDecimal", state.proposedAmount),
                    sanctionedAmount = entityField("BigDecimal", state.sanctionedAmount),
                    interest = entityField("BigDecimal", state.interest),
                    tenure = entityField("BigDecimal", state.tenure),
                    processingFees = entityField("BigDecimal", state.processingFees),
                    productId = entityField("String", state.productId),
                    annualIntroductoryInterestRate = entityField("BigDecimal", state.annualInterest)
                )
            )
        )
        return repository.submitLoanDetails(request)
    }

    /**
     * Persists the offer and, on success, marks the state saved and calls [onSuccess].
     * On failure the error is surfaced through [LoanOfferUiState.error].
     */
    fun onAcceptClick(onSuccess: () -> Unit) {
        val state = uiState.value
        if (state.isLoading || state.isSaved) return

        viewModelScope.launch {
            // Setting isLoading here blocks repeat taps until this save finishes.
            _uiState.update { it.copy(isLoading = true, error = null) }

            saveLoanDetails(state)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, isSaved = true) }
                    // Runs after isSaved is set, so the next screen sees the saved state.
                    onSuccess()
                }
                .onFailure { e ->
                    _uiState.update {
                        // Falls back to a fixed message when the exception carries none.
                        it.copy(isLoading = false, error = e.message ?: "Failed to save loan details")
                    }
                }
        }
    }
}
