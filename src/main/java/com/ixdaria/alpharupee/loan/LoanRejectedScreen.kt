package com.ixdaria.alpharupee.loan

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

/** The credit decision was a rejection: the user can only go back or ask for support. */
@Composable
fun LoanRejectedScreen(
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("We can't offer you a loan right now", style = MaterialTheme.typography.headlineSmall)
        Text("Your application did not meet our lending criteria. You can apply again later.")
        Button(onClick = onBackClick, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        OutlinedButton(onClick = onSupportClick, modifier = Modifier.fillMaxWidth()) { Text("Contact support") }
    }
}
