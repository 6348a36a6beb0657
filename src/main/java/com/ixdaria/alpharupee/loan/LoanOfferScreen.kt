package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.ixdaria.alpharupee.core.LoadingButton
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.loan.data.dto.toRupee

/**
 * The offer: the approved amount, an editable sanctioned amount with its 15% fee, the terms and
 * the repay date. Accept saves the offer through the view model and then calls [onAcceptClick].
 */
@Composable
fun LoanOfferScreen(
    viewModel: LoanOfferViewModel,
    onAcceptClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    ScreenFrame("Your loan offer", null, onBackClick, onSupportClick, supportLabel = "Help") {
        Text("Approved amount", style = MaterialTheme.typography.labelLarge)
        Text(state.proposedAmount.toDoubleOrNull().toRupee(), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = state.sanctionedAmount,
            onValueChange = viewModel::onSanctionedAmountChange,
            label = { Text("Amount you want (₹)") },
            supportingText = { Text("Between ${state.minAmount.toRupee()} and ${state.maxAmount.toRupee()}") },
            enabled = !state.isSaved,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text("Processing fees: ${state.processingFees.toDoubleOrNull().toRupee()}")
        Text("Interest: ${state.interest}% per ${state.interestUnit} (${state.annualInterest}% a year)")
        Text("Tenure: ${state.tenure} ${state.tenureUnit}")
        Text("Repay by: ${state.repayDate}")
        Text("Product: ${state.productId}", style = MaterialTheme.typography.bodySmall)
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedButton(
            onClick = viewModel::downloadKfs,
            enabled = !state.isDownloadingKfs && !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (state.isDownloadingKfs) "Downloading KFS…" else "Download KFS")
        }
        LoadingButton("Accept & continue", state.isLoading, { viewModel.onAcceptClick(onAcceptClick) }, !state.isLoading && !state.isSaved)
    }
}
