package com.ixdaria.alpharupee.loan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.saveAndOpenPdf
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.loan.data.dto.toRupee
import com.ixdaria.alpharupee.payment.EasebuzzConfig
import com.ixdaria.alpharupee.payment.EasebuzzPaymentLauncher
import com.ixdaria.alpharupee.payment.EasebuzzStatus
import com.ixdaria.alpharupee.payment.fetchAccessKey
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class LoanDetailsViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository

) : ViewModel() {

    private val _uiState = MutableStateFlow(LoanDetailsUiState())
    val uiState: StateFlow<LoanDetailsUiState> = _uiState.asStateFlow()

    private val _events = Channel<LoanDetailsEvent>()
    val events: Flow<LoanDetailsEvent> = _events.receiveAsFlow()

    fun loadLoanDetails(accountId: String) {
        viewModelScope.launch {
            _uiState.value = LoanDetailsUiState(loanId = accountId, isLoading = true, isDetailLoading = true)

            // Bank account and applicant name come from the user's own application
            repository.fetchOwnedApplication().getOrNull()?.let { application ->
                _uiState.update {
                    it.copy(entityDataId = application.id)
                }

                val accountNum = application.bankField("account_number")
                if (accountNum != null) {
                    _uiState.update { currentState ->
                        currentState.copy(
                            bankName = application.extractBankName() ?: currentState.bankName,
                            accountHolderName = application.extractApplicantName() ?: currentState.accountHolderName,
                            accountNumber = accountNum.maskAccountNumber(),
                            isBankVerified = application.bankField("isVerified").equals("true", ignoreCase = true)
                        )
                    }
                }
            }

            // Fetch loan details from LMS
            repository.fetchSingleLoanDetails(accountId)
                .onSuccess { details ->
                    _uiState.update { currentState ->
                        currentState.copy(
                            isLoading = false,
                            isDetailLoading = false,
                            loanId = details.accountId ?: currentState.loanId,
                            status = details.displayStatus ?: currentState.status,
                            outstandingAmount = details.payOffAndDueAmount.toRupee(),
                            outstandingDate = details.outstandingDateFormatted(),
                            totalRepaid = details.totalRepaid.toRupee(),
                            borrowedAmount = details.principalFormatted(),
                            borrowedDate = details.borrowedDateFormatted(),
                            tenure = details.tenureFormatted(),
                            interestRate = details.aprFormatted(),
                            interestPerDay = details.interestPerDayFormatted(),
                            processingFee = details.processingFeeFormatted(),
                            netReceived = details.netReceivedFormatted(),
                            repaidAmount = details.repaidAmountFormatted(),
                            repaidDate = details.repaidDateFormatted(),
                            borrowerName = details.accountHolderNameOrNull() ?: currentState.borrowerName,
                            lastRepaymentTransactionId = details.lastRepaymentTransactionId?.takeIf { it.isNotBlank() }
                        )
                    }
                }
                .onFailure { exception ->
                    _uiState.update { 
                        it.copy(
                            isLoading = false,
                            isDetailLoading = false,
                            error = NetworkConfig.parseErrorMessage(exception)
                        ) 
                    }
                }
        }
    }

    fun initiateRepayment(launcher: EasebuzzPaymentLauncher) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // Use the dynamically fetched loan amount
                val amount = _uiState.value.outstandingAmount.filter { it.isDigit() || it == '.' }

                // An empty amount is passed on as is; the zero-amount case is left to the backend/Easebuzz.

                val txnid = "ALRP_${Clock.System.now().toEpochMilliseconds()}"

                val firstName = _uiState.value.borrowerName.split(" ").firstOrNull { it.isNotBlank() } ?: "User"
                val email = "test@example.com"
                val phone = AppModule.sessionStore.mobile() ?: ""

                val accessKey = fetchAccessKey(
                    key = EasebuzzConfig.KEY,
                    salt = EasebuzzConfig.SALT,
                    txnid = txnid,
                    amount = amount,
                    productInfo = "Loan Repayment",
                    firstName = firstName,
                    email = email,
                    phone = phone,
                    subMerchantId = EasebuzzConfig.SUB_MERCHANT_ID,
                    testMode = EasebuzzConfig.TEST_MODE
                )

                launcher.launchPayment(accessKey = accessKey, payMode = EasebuzzConfig.PAY_MODE) { result ->
                    _uiState.update { it.copy(isLoading = false) }
                    when (result.status) {
                        EasebuzzStatus.SUCCESS -> {
                            viewModelScope.launch {
                                val bookedTxnId = reportRepayment(result.rawResponse, txnid)
                                _events.send(
                                    LoanDetailsEvent.PaymentSuccess(
                                        amount = _uiState.value.outstandingAmount,
                                        txnId = bookedTxnId
                                    )
                                )
                            }
                        }
                        else -> _uiState.update { it.copy(showPaymentError = true) }
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, showPaymentError = true) }
            }
        }
    }

    fun dismissPaymentError() {
        _uiState.update { it.copy(showPaymentError = false) }
    }

    /**
     * Book the repayment on LMS after a successful Easebuzz payment. We pull the txn id /
     * amount / bank ref / date out of the Easebuzz raw response (resilient key lookup), fall back to
     * the generated txn id when Easebuzz omits it, and pass sequenceNum="1". When LMS books the
     * repayment, its transaction id is stored as the last repayment transaction id. Returns the
     * Easebuzz txn id (or the fallback). Reporting failures are only logged; the payment already
     * succeeded, so the screen is not switched to a payment-failed state.
     */
    private suspend fun reportRepayment(rawResponse: String?, fallbackTxnId: String): String {
        val parsed = parseEasebuzzResponse(rawResponse)
        val easebuzzTxnId = parsed?.txnId ?: fallbackTxnId
        val entityDataId = _uiState.value.entityDataId.orEmpty()
        val accountId = _uiState.value.loanId
        val amount = parsed?.amount
            ?: _uiState.value.outstandingAmount.filter { it.isDigit() || it == '.' }.toDoubleOrNull()
        if (accountId.isBlank() || amount == null) {
            println("REPAYMENT_REPORT: missing account/amount, skipping report")
            return easebuzzTxnId
        }
        val request = RepaymentReportRequest(
            entityDataId = entityDataId,
            loanAccountNumber = accountId,
            amount = amount,
            txnId = easebuzzTxnId,
            bankTxnId = parsed?.bankTxnId.orEmpty(),
            txnDate = parsed?.txnDate ?: currentIsoLocalDateTime(),
            sequenceNum = "1"
        )
        val result = repository.submitRepaymentReport(request)
        result.onSuccess { resp ->
            val booked = resp.bookedTransactionId
            if (resp.isBooked && booked != null) {
                _uiState.update { it.copy(lastRepaymentTransactionId = booked) }
            } else {
                println("REPAYMENT_REPORT: LMS did not book repayment: ${resp.responseCode}")
            }
        }
        result.onFailure { err ->
            println("REPAYMENT_REPORT: submit failed: ${err.message}")
        }
        return easebuzzTxnId
    }

    // Fields read from the Easebuzz raw response. They are looked up under "data" or "response"
    // first, then at the root, trying several key aliases. Any null/parse failure is treated as "field absent".
    private data class EasebuzzTxn(
        val amount: Double?,
        val txnId: String?,
        val bankTxnId: String,
        val txnDate: String?
    )

    private fun parseEasebuzzResponse(raw: String?): EasebuzzTxn? {
        if (raw.isNullOrBlank()) return null
        val root = runCatching { AppModule.json.parseToJsonElement(raw) }.getOrNull() as? JsonObject ?: return null
        val payload = (root["data"] as? JsonObject) ?: (root["response"] as? JsonObject)

        fun field(payload: JsonObject?, root: JsonObject, vararg keys: String): String? {
            for (key in keys) {
                val element = payload?.get(key) ?: root[key]
                val value = (element as? JsonPrimitive)?.content?.trim()
                if (!value.isNullOrBlank() && !value.equals("null", ignoreCase = true)) return value
            }
            return null
        }

        return EasebuzzTxn(
            amount = field(payload, root, "amount", "net_amount_debit", "amount1")?.toDoubleOrNull(),
            txnId = field(payload, root, "txnid", "txn_id") ?: field(payload, root, "easepayid", "easepayId"),
            bankTxnId = field(payload, root, "bank_ref_num", "bank_ref_no", "bankTxnId", "bank_reference").orEmpty(),
            txnDate = field(payload, root, "addedon", "txnDate", "created_at")?.replace(" ", "T")?.take(19)
        )
    }

    private fun currentIsoLocalDateTime(): String {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        fun pad(i: Int) = i.toString().padStart(2, '0')
        return "${now.year}-${pad(now.monthNumber)}-${pad(now.dayOfMonth)}T${pad(now.hour)}:${pad(now.minute)}:${pad(now.second)}"
    }

    fun downloadSoa() {
        if (_uiState.value.isDownloadingSoa) return // Keep the existing lock

        viewModelScope.launch {
            // 1. Turn on the local loading state (locks button)
            _uiState.update { it.copy(isDownloadingSoa = true) }

            // 2. Cache the Account ID
            val accountId = _uiState.value.loanId

            // 3. Ping the Repository
            val result = repository.downloadSoaReport(accountId)

            result.onSuccess { bytes ->

                // Open the PDF using our platform function
                try {
                    saveAndOpenPdf("SOA_$accountId.pdf", bytes)
                } catch (e: Exception) {
                    AppModule.notificationService.showSnackbar("Couldn't open the statement. Please try again.")
                }
            }

            result.onFailure { e ->
                AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
            }

            // 4. Turn off the local loading state (unlocks button)
            _uiState.update { it.copy(isDownloadingSoa = false) }
        }
    }

    fun downloadLoanAgreement() {
        if (_uiState.value.isDownloadingAgreement) return // Keep the existing lock

        viewModelScope.launch {
            // 1. Turn on the local loading state (locks button)
            _uiState.update { it.copy(isDownloadingAgreement = true) }

            // 2. Cache the Account ID
            val accountId = _uiState.value.loanId

            // 3. Ping the Repository

            val result = repository.downloadLoanAgreement(accountId)

            result.onSuccess { bytes ->

                // Open the PDF using our platform function
                try {
                    saveAndOpenPdf("Agreement_$accountId.pdf", bytes)
                } catch (e: Exception) {
                    AppModule.notificationService.showSnackbar("Couldn't open the loan agreement. Please try again.")
                }
            }

            result.onFailure { e ->
                AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
            }

            // 4. Turn off the local loading state (unlocks button)
            _uiState.update { it.copy(isDownloadingAgreement = false) }
        }
    }

    /**
     * Downloads the receipt of the last repayment and opens it. No-ops while a receipt download
     * is running or when no repayment transaction id is known yet.
     */
    fun downloadPaymentReceipt() {
        if (_uiState.value.isDownloadingReceipt) return
        val transactionId = _uiState.value.lastRepaymentTransactionId
            ?: return // Receipt is only available once a repayment transaction id exists.
        viewModelScope.launch {
            _uiState.update { it.copy(isDownloadingReceipt = true) }
            val result = repository.downloadPaymentReceipt(transactionId)
            result.onSuccess { bytes ->
                try {
                    saveAndOpenPdf("Receipt_$transactionId.pdf", bytes)
                } catch (e: Exception) {
                    AppModule.notificationService.showSnackbar("Couldn't open the receipt. Please try again.")
                }
            }
            result.onFailure { e ->
                AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
            }
            _uiState.update { it.copy(isDownloadingReceipt = false) }
        }
    }

    fun downloadNoc() {
        if (_uiState.value.isDownloadingNoc) return // Keep the existing lock

        viewModelScope.launch {
            // 1. Turn on the local loading state (locks button)
            _uiState.update { it.copy(isDownloadingNoc = true) }

            // 2. Cache the Account ID
            val accountId = _uiState.value.loanId

            // 3. Ping the Repository

            val result = repository.downloadNocReport(accountId)

            result.onSuccess { bytes ->

                // Open the PDF using our platform function
                try {
                    saveAndOpenPdf("NOC_$accountId.pdf", bytes)
                } catch (e: Exception) {
                    AppModule.notificationService.showSnackbar("Couldn't open the certificate. Please try again.")
                }
            }

            result.onFailure { e ->
                AppModule.notificationService.showSnackbar(NetworkConfig.parseErrorMessage(e))
            }

            // 4. Turn off the local loading state (unlocks button)
            _uiState.update { it.copy(isDownloadingNoc = false) }
        }

    }

    // Reads a value field of the bank account stored in the application data
    private fun EntitySaveResponse.bankField(field: String): String? {
        return data?.stringAt("alrpBankAccount", "alrpBankAccount", "bankAccount", field, "value")
    }

    private fun EntitySaveResponse.extractBankName(): String? {
        val ifsc = bankField("ifsc_code") ?: return null

        return when (ifsc.take(4).uppercase()) {
            "AXIS" -> "Axis Bank"
            "HDFC" -> "HDFC Bank Ltd."
            "ICIC" -> "ICICI Bank"
            "KKBK" -> "Kotak Mahindra Bank"
            "SBIN" -> "State Bank of India"
            else -> "Commercial Bank"
        }
    }

    private fun EntitySaveResponse.extractApplicantName(): String? {
        val data = data ?: return null
        return data.stringAt("aadhaar", "vendorData", "displayFullName")
            ?: data.stringAt("pan", "data", "nameAsOnCard")
            ?: data.stringAt("pan", "vendorData", "rawNameAsOnCard")
            ?: listOfNotNull(
                data.stringAt("aadhaar", "data", "firstName"),
                data.stringAt("aadhaar", "data", "middleName"),
                data.stringAt("aadhaar", "data", "lastName")
            ).joinToString(" ").takeIf { it.isNotBlank() }
    }

    private fun String.maskAccountNumber(): String {
        if (length <= 4) return this

        return "•••• ${takeLast(4)}"
    }

    // Walks a typed path through nested onboarding objects; absent keys, explicit JSON null, or
    // blank leaves resolve to null (not "null"/"") so callers' `?:` fallbacks fire instead.
    private fun JsonObject.stringAt(vararg path: String): String? {
        var node: JsonObject = this
        for (segment in path.dropLast(1)) {
            node = node[segment] as? JsonObject ?: return null
        }
        val leaf = node[path.last()]
        if (leaf == null || leaf is JsonNull) return null
        return leaf.jsonPrimitive.content.trim().takeIf { it.isNotBlank() }
    }

}
