/*
 * Shows one repaid loan from LoanDetailsViewModel's state inside LoanFrame. A card holds the
 * repaid amount, date and total, followed by the shared figures, bank account card and downloads.
 * The screen asks the view model to load loanId when it first enters composition and again
 * whenever loanId changes. Recomposition with the same id never reloads.
 */
package com.ixdaria.alpharupee.loan

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.core.LabelValue

/** A closed loan: what was repaid and when, its figures, the account and its documents. */
@Composable
fun RepaidLoanDetailsScreen(
    viewModel: LoanDetailsViewModel,
    loanId: String,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    // Every new uiState emission recomposes the screen, so the fields fill in once loading
    // completes.
    val state by viewModel.uiState.collectAsState()
    LaunchedEffect(loanId) { viewModel.loadLoanDetails(loanId) }

    LoanFrame("Repaid loan", state, onBackClick, onSupportClick) {
        Card {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("Repaid", style = MaterialTheme.typography.titleMedium)
                Text(state.repaidAmount, style = MaterialTheme.typography.headlineMedium)
                LabelValue("Repaid on", state.repaidDate)
                LabelValue("Total repaid", state.totalRepaid)
            }
        }
        LoanFigures(state)
        BankAccountCard(state)
        // withNoc = true asks Downloads to also offer the NOC, which the success screen links to
        // as well.
        Downloads(viewModel, state, withNoc = true)
    }
}
