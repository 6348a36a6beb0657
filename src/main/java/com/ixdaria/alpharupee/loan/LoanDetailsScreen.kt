package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.core.LabelValue
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.payment.rememberEasebuzzLauncher

/** An active loan: its figures, the account it pays from, repayment through Easebuzz and downloads. */
@Composable
fun LoanDetailsScreen(
    viewModel: LoanDetailsViewModel,
    loanId: String,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    onPaymentSuccess: (amount: String, txnId: String) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val launcher = rememberEasebuzzLauncher()
    val onSuccess by rememberUpdatedState(onPaymentSuccess)
    LaunchedEffect(loanId) { viewModel.loadLoanDetails(loanId) }
    LaunchedEffect(viewModel) { viewModel.events.collect(LoanDetailsCollector { amount, txnId -> onSuccess(amount, txnId) }) }

    LoanFrame("Loan details", state, onBackClick, onSupportClick) {
        Card {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("Outstanding", style = MaterialTheme.typography.titleMedium)
                Text(state.outstandingAmount, style = MaterialTheme.typography.headlineMedium)
                Text("as of ${state.outstandingDate}")
                LabelValue("Total repaid", state.totalRepaid)
                Button(onClick = { viewModel.initiateRepayment(launcher) }, enabled = !state.isLoading) {
                    if (state.isLoading) CircularProgressIndicator(Modifier.size(18.dp)) else Text("Pay ${state.outstandingAmount}")
                }
            }
        }
        LoanFigures(state)
        BankAccountCard(state)
        Downloads(viewModel, state, withNoc = false)
    }

    if (state.showPaymentError) {
        AlertDialog(
            onDismissRequest = viewModel::dismissPaymentError,
            title = { Text("Payment failed") },
            text = { Text("The payment was not completed. Please try again.") },
            confirmButton = { TextButton(onClick = viewModel::dismissPaymentError) { Text("OK") } },
        )
    }
}

/** The frame of the loan screens, with their loading and error states; [content] shows once loaded. */
@Composable
internal fun LoanFrame(
    title: String,
    state: LoanDetailsUiState,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    ScreenFrame(title, null, onBackClick, onSupportClick) {
        when {
            state.isDetailLoading -> CircularProgressIndicator()
            state.error != null -> Text(state.error, color = MaterialTheme.colorScheme.error)
            else -> {
                Text("${state.loanId} · ${state.status}", style = MaterialTheme.typography.titleMedium)
                content()
            }
        }
    }
}

@Composable
internal fun LoanFigures(state: LoanDetailsUiState) {
    Card {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            LabelValue("Borrowed", state.borrowedAmount)
            LabelValue("Borrowed on", state.borrowedDate)
            LabelValue("Tenure", state.tenure)
            LabelValue("Interest rate (APR)", state.interestRate)
            LabelValue("Interest per day", state.interestPerDay)
            LabelValue("Processing fee", state.processingFee)
            LabelValue("Received in account", state.netReceived)
        }
    }
}

@Composable
internal fun BankAccountCard(state: LoanDetailsUiState) {
    Card {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text("Bank account", style = MaterialTheme.typography.titleMedium)
            LabelValue("Bank", state.bankName)
            LabelValue("Account holder", state.accountHolderName)
            LabelValue("Account number", state.accountNumber)
            LabelValue("Borrower", state.borrowerName)
            Text(if (state.isBankVerified) "Verified" else "Not verified")
        }
    }
}

@Composable
internal fun Downloads(viewModel: LoanDetailsViewModel, state: LoanDetailsUiState, withNoc: Boolean) {
    Text("Documents", style = MaterialTheme.typography.titleMedium)
    DownloadButton("Statement of account", state.isDownloadingSoa, viewModel::downloadSoa)
    DownloadButton("Loan agreement", state.isDownloadingAgreement, viewModel::downloadLoanAgreement)
    if (state.lastRepaymentTransactionId != null) {
        DownloadButton("Payment receipt", state.isDownloadingReceipt, viewModel::downloadPaymentReceipt)
    }
    if (withNoc) DownloadButton("No objection certificate", state.isDownloadingNoc, viewModel::downloadNoc)
}

@Composable
private fun DownloadButton(label: String, busy: Boolean, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp)) else Text(label)
    }
}
