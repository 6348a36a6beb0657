/*
 * Draws the Aadhaar step from AadhaarVerificationViewModel's state and forwards consent, start,
 * reset and dismiss to that view model. DigiLockerSdkIntegration is composed with the same view
 * model on every pass. When showSuccessScreen becomes true, the caller's navigation runs. When the
 * fetched Aadhaar does not match the PAN, a mismatch message with Try again replaces the consent
 * form.
 */
package com.ixdaria.alpharupee.verification

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.ScreenFrame

/**
 * Aadhaar step: with consent, the DigiLocker flow of the bundled SDK (started by
 * DigiLockerSdkIntegration once the backend has opened a session). A fetched Aadhaar that
 * matches the PAN leads to the success screen; one that does not shows the mismatch screen.
 */
@Composable
fun AadhaarVerificationScreen(
    viewModel: AadhaarVerificationViewModel,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    onVerifySuccessNavigation: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    DigiLockerSdkIntegration(viewModel)
    // Keyed on the flag, navigation runs when the flag turns true, not on every recomposition
    // while it stays true.
    LaunchedEffect(state.showSuccessScreen) {
        if (state.showSuccessScreen) onVerifySuccessNavigation()
    }
    ScreenFrame("Verify your Aadhaar", "Step ${state.currentStep} of ${state.totalSteps}", onBackClick, onSupportClick) {
        // The mismatch takes over the whole body. resetAadhaarState is the only way back to the
        // consent form.
        if (state.isAadhaarPanMismatch) {
            Text("Aadhaar does not match your PAN", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.error)
            Text("The Aadhaar shared from DigiLocker is not the one linked to your PAN. Please share the Aadhaar linked to your PAN.")
            Button(onClick = viewModel::resetAadhaarState, modifier = Modifier.fillMaxWidth()) { Text("Try again") }
        } else {
            Text("Share your Aadhaar from DigiLocker. It must be the Aadhaar linked to your PAN.")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = state.isConsentChecked, onCheckedChange = viewModel::onConsentChange)
                Text("I agree to share my Aadhaar details from DigiLocker for KYC")
            }
            // Starting needs consent and neither a load nor a running flow, so a second tap cannot
            // begin a second flow.
            Button(
                onClick = viewModel::startDigiboostFlow,
                enabled = state.isConsentChecked && !state.isLoading && !state.isDigiboostFlow,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Verify with DigiLocker") }
            // When the state holds an auth URL, it appears as plain text, not as a link.
            state.digiLockerAuthUrl?.let { Text("Open $it to share your Aadhaar") }
        }
        // Status and Dismiss show in both branches, below either body.
        KycStatus(state.isLoading, state.errorMessage)
        if (state.errorMessage != null) TextButton(onClick = viewModel::clearError) { Text("Dismiss") }
    }
}
