package com.ixdaria.alpharupee.loan

/**
 * Amounts, dates and rates are held as ready-to-show strings, so nothing here is recalculated. A
 * freshly built state has isDetailLoading true but isLoading false, so it starts in the
 * detail-loading state.
 */
data class LoanDetailsUiState(
    val loanId: String = "AR-8841",
    val status: String = "Active",
    val outstandingAmount: String = "₹18,500",
    val outstandingDate: String = "14 Aug 2023",
    val totalRepaid: String = "₹0",

    val borrowedAmount: String = "₹15,000",
    val borrowedDate: String = "15 Jul 2023",
    val tenure: String = "30 days",
    val interestRate: String = "24.5%",
    val interestPerDay: String = "1.75%",
    val processingFee: String = "₹450",
    val netReceived: String = "₹14,550",

    val repaidAmount: String = "₹18,500",
    val repaidDate: String = "14 Aug 2023",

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
