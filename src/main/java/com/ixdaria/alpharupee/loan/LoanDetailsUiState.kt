/*
 * Holds one immutable snapshot of a loan details screen, with every figure stored as a
 * ready-to-show string plus nullable identifiers. Separate flags track the detail load, each
 * document download and payment errors; being a data class, it is updated through copy().
 */
package com.ixdaria.alpharupee.loan

/**
 * Defaults describe a screen still loading: isDetailLoading starts true while isLoading starts
 * false, bank fields show placeholder text with isBankVerified false, and both optional ids stay
 * null.
 */
data class LoanDetailsUiState(
    // "-" until the lender's figures arrive, so a failed load shows (and charges) nothing made up
    val loanId: String = "",
    val status: String = "-",
    val outstandingAmount: String = "-",
    val outstandingDate: String = "-",
    val totalRepaid: String = "-",

    val borrowedAmount: String = "-",
    val borrowedDate: String = "-",
    val tenure: String = "-",
    val interestRate: String = "-",
    val interestPerDay: String = "-",
    val processingFee: String = "-",
    val netReceived: String = "-",

    val repaidAmount: String = "-",
    val repaidDate: String = "-",

    val bankName: String = "—",
    val accountHolderName: String = "—",
    val accountNumber: String = "Pending",
    val isBankVerified: Boolean = false,

    val borrowerName: String = "User",
    val entityDataId: String? = null,
    val lastRepaymentTransactionId: String? = null,

    val isLoading: Boolean = false,
    val isDetailLoading: Boolean = true,
    val isDownloadingSoa: Boolean = false,
    val isDownloadingNoc: Boolean = false,
    val isDownloadingReceipt: Boolean = false,
    val isDownloadingAgreement: Boolean = false,
    val showPaymentError: Boolean = false,
    val error: String? = null
)
