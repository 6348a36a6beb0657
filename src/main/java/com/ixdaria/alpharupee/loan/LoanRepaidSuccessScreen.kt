/*
 * Renders the confirmation after a successful loan repayment: a check icon, a headline, and the
 * paid amount and transaction id exactly as passed in, then three full-width actions inside
 * OutcomeScreen. It holds no state and does no formatting or work of its own. Each button only
 * invokes its callback, so showing the receipt, downloading the NOC and leaving the screen are all
 * handled by the caller.
 */
package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.core.OutcomeScreen

/** Shown after a repayment went through: the amount and the transaction id, receipt and NOC. */
@Composable
fun LoanRepaidSuccessScreen(
    paidAmount: String,
    transactionId: String,
    onDoneClick: () -> Unit,
    onViewReceipt: () -> Unit,
    onDownloadNoc: () -> Unit,
) {
    OutcomeScreen(null, spacing = 12.dp) {
        // The icon has no content description, so accessibility services skip it and the headline
        // text carries the message.
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(72.dp), tint = MaterialTheme.colorScheme.primary)
        Text("Payment successful", style = MaterialTheme.typography.headlineSmall)
        Text(paidAmount, style = MaterialTheme.typography.headlineMedium)
        Text("Transaction ID: $transactionId")
        OutlinedButton(onClick = onViewReceipt, modifier = Modifier.fillMaxWidth()) { Text("View receipt") }
        OutlinedButton(onClick = onDownloadNoc, modifier = Modifier.fillMaxWidth()) { Text("Download NOC") }
        // Done is the filled button, which sets it apart from the two outlined document actions
        // above it.
        Button(onClick = onDoneClick, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
