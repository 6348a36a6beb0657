package com.ixdaria.alpharupee.disbursement

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.OutcomeScreen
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
    OutcomeScreen(onSupportClick) {
        if (state.isLoading) CircularProgressIndicator()
        Text("Funds sent", style = MaterialTheme.typography.headlineSmall, color = AppTheme.extendedColors.success)
        Text(state.amount.toDoubleOrNull().toRupee(), style = MaterialTheme.typography.headlineMedium)
        Text("sent to account ${state.accountNumber}")
        Button(onClick = onNavigateToDashboard, modifier = Modifier.fillMaxWidth()) { Text("Go to dashboard") }
    }
}
