package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * DigiLocker SDK Activity launcher helper
 * 
 * This composable handles the launching of DigiLocker SDK for the Vendor KYC flow.
 */
@Composable
fun DigiLockerSdkLauncher(
    viewModel: AadhaarVerificationViewModel = viewModel(),
    onSdkFlowRequested: () -> Unit = {}
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    
    // Activity result launcher for DigiLocker SDK
    val digiLockerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A successful result without data is ignored
            val data = result.data
            if (data != null) {
                // This key must match the extra set by the returning activity.
                val authCode = data.getStringExtra("auth_code")
                if (authCode != null) {
                    viewModel.handleDigiLockerSdkSuccess(authCode)
                } else {
                    // A RESULT_OK with data but no code is treated as a failure.
                    viewModel.handleDigiLockerSdkError("No authorization code received from DigiLocker")
                }
            }
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            // The platform also returns RESULT_CANCELED when the activity finishes without setting
            // a result, such as on back press.
            viewModel.handleDigiLockerSdkError("User cancelled DigiLocker authentication")
        } else {
            // Any other result code, including custom ones, is reported as a generic failure.
            viewModel.handleDigiLockerSdkError("DigiLocker authentication failed")
        }
    }
    
    // Launch SDK when needed for vendor flow
    if (uiState.isDigiLockerSdkFlow && uiState.isDigiLockerAuthInProgress) {
        // This runs during composition, so the callback and the launch attempt repeat on each
        // recomposition while both states hold.
        onSdkFlowRequested()
        launchDigiLockerSdk(context, digiLockerLauncher, viewModel)
    }
}

/**
 * Launch DigiLocker SDK activity, reporting errors to the view model
 */
private fun launchDigiLockerSdk(
    context: Context,
    launcher: ActivityResultLauncher<Intent>,
    viewModel: AadhaarVerificationViewModel
) {
    // Ensure we have an activity context
    if (context is Activity) {
        if (DigiLockerAndroidWrapper.isSdkInitialized()) {
            viewModel.handleDigiLockerSdkError("DigiLocker SDK integration requires proper implementation")
        } else {
            viewModel.handleDigiLockerSdkError("DigiLocker SDK not initialized")
        }
    } else {
        viewModel.handleDigiLockerSdkError("Invalid context for DigiLocker SDK launch")
    }
}
