package com.ixdaria.alpharupee.bank

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.OutcomeScreen

/** The penny drop did not verify the account: shows why, and lets the user try another one. */
@Composable
fun BankAccountVerificationFailedScreen(
    failureReason: String,
    onTryAnotherAccountClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    OutcomeScreen(onSupportClick) {
        Text("Verification failed", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.error)
        Text(failureReason)
        Button(onClick = onTryAnotherAccountClick, modifier = Modifier.fillMaxWidth()) { Text("Try another account") }
    }
}
