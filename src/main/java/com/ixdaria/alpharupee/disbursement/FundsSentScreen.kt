package com.ixdaria.alpharupee.disbursement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.loan.data.dto.toRupee
import com.ixdaria.alpharupee.theme.AppTheme

/** The loan is disbursed: the amount sent and the account it went to. */
@Composable
fun FundsSentScreen(
    viewModel: FundsSentViewModel,
    onNavigateToDashboard: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (state.isLoading) CircularProgressIndicator()
        Text("Funds sent", style = MaterialTheme.typography.headlineSmall, color = AppTheme.extendedColors.success)
        Text(state.amount.toDoubleOrNull().toRupee(), style = MaterialTheme.typography.headlineMedium)
        Text("sent to account ${state.accountNumber}")
        Button(onClick = onNavigateToDashboard, modifier = Modifier.fillMaxWidth()) { Text("Go to dashboard") }
        OutlinedButton(onClick = onSupportClick, modifier = Modifier.fillMaxWidth()) { Text("Contact support") }
    }
}
