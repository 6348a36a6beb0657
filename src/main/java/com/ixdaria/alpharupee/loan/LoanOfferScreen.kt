package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.loan.data.dto.toRupee

/**
 * The offer: the approved amount, an editable sanctioned amount with its 15% fee, the terms and
 * the repay date. Accept saves the offer through the view model and then calls [onAcceptClick].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoanOfferScreen(
    viewModel: LoanOfferViewModel,
    onAcceptClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Your loan offer") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { TextButton(onClick = onSupportClick) { Text("Help") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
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
            Button(
                onClick = { viewModel.onAcceptClick(onAcceptClick) },
                enabled = !state.isLoading && !state.isSaved,
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (state.isLoading) CircularProgressIndicator(modifier = Modifier.padding(2.dp)) else Text("Accept & continue")
            }
        }
    }
}
