package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.OutcomeScreen

/** The credit decision was a rejection: the user can only go back or ask for support. */
@Composable
fun LoanRejectedScreen(
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutcomeScreen(onSupportClick, modifier) {
        Text("We can't offer you a loan right now", style = MaterialTheme.typography.headlineSmall)
        Text("Your application did not meet our lending criteria. You can apply again later.")
        Button(onClick = onBackClick, modifier = Modifier.fillMaxWidth()) { Text("Back") }
    }
}
