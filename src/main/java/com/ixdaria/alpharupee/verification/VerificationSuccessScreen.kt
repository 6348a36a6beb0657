/*
 * Shows a verified document from two sources. Name, address, photo, title and step come from the
 * VerificationSuccessUiState passed in. The masked Aadhaar, loading flag and error come from
 * AadhaarVerificationViewModel's state. Continue calls only the caller's lambda and is disabled
 * while the view model is loading.
 */
package com.ixdaria.alpharupee.verification

import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.selfie.rememberBitmapFromBytes

/**
 * The verified Aadhaar: photo, name and address. Continue saves it (through the view model) and
 * moves on.
 */
@Composable
fun VerificationSuccessScreen(
    uiState: VerificationSuccessUiState,
    viewModel: AadhaarVerificationViewModel,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // Decoding runs once for each profileImage value. A blank string or invalid Base64 gives null,
    // which leaves the grey 96 dp box where the photo would be.
    val photo = remember(uiState.profileImage) {
        uiState.profileImage?.takeIf { it.isNotBlank() }?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
    }
    val bitmap = rememberBitmapFromBytes(photo)
    ScreenFrame(uiState.documentType, "Step ${uiState.currentStep} of ${uiState.totalSteps}", onBackClick, onSupportClick) {
        if (bitmap != null) {
            Image(bitmap, contentDescription = "Aadhaar photo", modifier = Modifier.size(96.dp))
        } else {
            Box(Modifier.size(96.dp).background(MaterialTheme.colorScheme.surfaceVariant))
        }
        Text(uiState.verificationStatus, color = MaterialTheme.colorScheme.primary)
        KycField("Name", uiState.fullName)
        KycField("Address", uiState.fullAddress)
        // The Aadhaar row is hidden while the masked number is blank.
        if (state.maskedAadhaarNumber.isNotBlank()) KycField("Aadhaar", state.maskedAadhaarNumber)
        KycStatus(state.isLoading, state.errorMessage)
        Button(onClick = onContinueClick, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
    }
}
