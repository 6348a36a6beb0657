package com.ixdaria.alpharupee.bank

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The penny drop did not verify the account: shows why, and lets the user try another one. */
@Composable
fun BankAccountVerificationFailedScreen(
    failureReason: String,
    onTryAnotherAccountClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Verification failed", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.error)
        Text(failureReason)
        Button(onClick = onTryAnotherAccountClick, modifier = Modifier.fillMaxWidth()) { Text("Try another account") }
        OutlinedButton(onClick = onSupportClick, modifier = Modifier.fillMaxWidth()) { Text("Contact support") }
    }
}
