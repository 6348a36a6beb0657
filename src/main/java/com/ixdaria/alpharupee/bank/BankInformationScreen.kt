/*
 * Bank account form driven by BankInformationViewModel. It collects uiState, calls loadData on
 * each entry, and forwards every edit, the consent box and Verify to the view model. Two effects
 * watch navigateToVerified and navigateToFailed. When one becomes true, the flag is cleared
 * through the view model before the matching callback runs. The holder name cannot be edited, the
 * IFSC field lists the bank and branch names under it, and the amount line appears only when the
 * state carries one.
 */
package com.ixdaria.alpharupee.bank

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.ixdaria.alpharupee.core.LoadingButton
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.loan.data.dto.toRupee

/**
 * The account the loan is paid into. Verify runs the penny drop; its one-shot outcome flags are
 * handed on to [onVerificationSuccess] / [onVerificationFailed] and then cleared.
 */
@Composable
fun BankInformationScreen(
    viewModel: BankInformationViewModel,
    onVerificationSuccess: () -> Unit,
    onVerificationFailed: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // The app shares this view model from its start, so the application is read on each entry.
    LaunchedEffect(Unit) { viewModel.loadData() }
    // The effect reruns only when the flag changes. Clearing the flag before navigating means a
    // later pass with the same state finds false and does nothing.
    LaunchedEffect(state.navigateToVerified) {
        if (state.navigateToVerified) {
            viewModel.onVerifiedNavigationHandled()
            onVerificationSuccess()
        }
    }
    LaunchedEffect(state.navigateToFailed) {
        if (state.navigateToFailed) {
            viewModel.onFailedNavigationHandled()
            onVerificationFailed()
        }
    }
    ScreenFrame("Bank account", null, onBackClick, onSupportClick, supportLabel = "Help") {
        state.loanAmount?.let { Text("${it.toDoubleOrNull().toRupee()} will be sent to this account") }
        // onValueChange ignores input and readOnly is set, so the holder name shown is always the
        // one held in state.
        OutlinedTextField(
            value = state.accountHolderName,
            onValueChange = {},
            readOnly = true,
            label = { Text("Account holder name") },
            modifier = Modifier.fillMaxWidth(),
        )
        // NumberPassword masks the account number as it is typed, while the confirm field below
        // uses Number, so the second entry stays visible.
        OutlinedTextField(
            value = state.accountNumber,
            onValueChange = viewModel::onAccountNumberChange,
            label = { Text("Account number") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.confirmAccountNumber,
            onValueChange = viewModel::onConfirmAccountNumberChange,
            label = { Text("Confirm account number") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.ifscCode,
            onValueChange = viewModel::onIfscCodeChange,
            label = { Text("IFSC code") },
            supportingText = { Text(listOf(state.bankName, state.branchName).filter { it.isNotBlank() }.joinToString(", ")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (state.accountType.isNotBlank()) Text("Account type: ${state.accountType}")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = state.isAgreed, onCheckedChange = viewModel::onAgreedChange)
            Text("I confirm this account is mine and agree to a ₹1 verification deposit")
        }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Validation and the penny drop are left to verifyAccount, and the button is disabled only
        // while isLoading.
        LoadingButton("Verify account", state.isLoading, viewModel::verifyAccount)
    }
}
