package com.ixdaria.alpharupee.bank

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.theme.AppTheme

/** The penny drop verified the account: shows its holder and number; Continue saves it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BankAccountVerifiedScreen(
    bankHolderName: String,
    bankAccountNumber: String,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    isLoading: Boolean,
    error: String?,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Bank account verified") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { TextButton(onClick = onSupportClick) { Text("Help") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Your account is verified", style = MaterialTheme.typography.headlineSmall, color = AppTheme.extendedColors.success)
            Text("Account holder: $bankHolderName")
            Text("Account number: $bankAccountNumber")
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = onContinueClick, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
                if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(2.dp)) else Text("Continue")
            }
        }
    }
}
