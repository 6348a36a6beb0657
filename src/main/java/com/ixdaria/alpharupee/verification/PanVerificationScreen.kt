/*
 * Draws the PAN step from PanVerificationViewModel's state. Before verification the field is
 * editable, and Verify sends the PAN along with the caller's auth token. After a SUCCESS status
 * the field becomes read-only and the fetched details appear. Continue then calls submitPan with
 * userConfirmed set, followed by onContinueClick. After either outcome, Use another PAN calls
 * retryVerification.
 */
package com.ixdaria.alpharupee.verification

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.ScreenFrame

/**
 * PAN step: the PAN typed in its AAAAA9999A shape, Verify fetching the holder's details, and
 * Continue saving them. The move to the next step comes from the view model's events.
 */
@Composable
fun PanVerificationScreen(
    viewModel: PanVerificationViewModel,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    authToken: String?,
) {
    val state by viewModel.uiState.collectAsState()
    // Every switch between the entry phase and the confirmed phase reads this one flag.
    val verified = state.verificationStatus == VerificationStatus.SUCCESS
    ScreenFrame("Verify your PAN", "Step ${state.currentStep} of ${state.totalSteps}", onBackClick, onSupportClick) {
        OutlinedTextField(
            value = state.panNumber,
            onValueChange = viewModel::onPanNumberChange,
            label = { Text("PAN number") },
            placeholder = { Text("ABCDE1234F") },
            singleLine = true,
            readOnly = verified,
            modifier = Modifier.fillMaxWidth(),
        )
        state.nsdlData?.let { nsdl ->
            KycField("Name", nsdl.name)
            KycField("Date of birth", nsdl.dateOfBirth)
            KycField("Gender", nsdl.gender)
            // A null or blank masked Aadhaar reads "Not linked".
            KycField("Linked Aadhaar", nsdl.maskedAadhaar?.takeIf { it.isNotBlank() } ?: "Not linked")
        }
        // A failure shows this fixed line in addition to any error message from the state.
        if (state.verificationStatus == VerificationStatus.FAILED) Text("PAN verification failed")
        // One spinner covers both the lookup and the submission.
        KycStatus(state.isLoading || state.isSubmittingPanData, state.errorMessage)
        if (verified) {
            // Both calls run in the same click: submitPan first, then onContinueClick.
            Button(
                onClick = {
                    viewModel.submitPan(userConfirmed = true)
                    onContinueClick()
                },
                enabled = !state.isSubmittingPanData,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Continue") }
        } else {
            // isPanValid gates Verify, so a PAN not in the expected shape is never sent, and
            // loading blocks a repeat.
            Button(
                onClick = { viewModel.verifyPan(authToken) },
                enabled = state.isPanValid && !state.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Verify") }
        }
        if (verified || state.verificationStatus == VerificationStatus.FAILED) {
            TextButton(onClick = viewModel::retryVerification) { Text("Use another PAN") }
        }
    }
}
