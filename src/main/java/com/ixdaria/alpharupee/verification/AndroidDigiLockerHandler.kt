/*
 * Runs the Aadhaar verification launches for the DigiLocker and DigiBoost SDKs from Compose and
 * feeds each SDK result back into AadhaarVerificationViewModel. Two LaunchedEffect blocks watch
 * flags in the view model's UI state and start an activity when those flags allow it. Both
 * launches go through one shared result launcher. That launcher reads the "signedResponse" extra
 * and picks the view-model handler based on isDigiboostFlow at the time the result arrives.
 */
package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun AndroidDigiLockerIntegration(
    viewModel: AadhaarVerificationViewModel = viewModel()
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()

    // Handle SDK result
    val sdkLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        when (result.resultCode) {
            // On RESULT_OK with no data intent, neither the success nor the error handler is
            // called.
            Activity.RESULT_OK -> {
                // Get the signed response from the SDK
                result.data?.let { data ->
                    val signedResponse = data.getStringExtra("signedResponse")
                    // A missing extra and an empty string are treated the same and reported as an
                    // error.
                    if (!signedResponse.isNullOrEmpty()) {
                        // Route to DigiBoost flow if applicable
                        if (uiState.isDigiboostFlow) {
                            // The flag is read when the result is delivered, not when the launch
                            // happened, so a change to isDigiboostFlow in between changes which
                            // handler runs.
                            viewModel.onDigiboostSdkSuccess(signedResponse)
                        } else {
                            viewModel.handleDigiLockerSdkSuccess(signedResponse)
                        }
                    } else {
                        viewModel.handleDigiLockerSdkError("No response received from SDK")
                    }
                }
            }

            // The DigiBoost wrapper activity passes on the SDK's result code, so a cancel inside
            // that SDK also arrives here.
            Activity.RESULT_CANCELED -> {
                // User cancelled the verification
                viewModel.handleDigiLockerSdkError("User cancelled verification")
            }

            else -> {
                // Some other error occurred
                viewModel.handleDigiLockerSdkError("Verification failed")
            }
        }
    }

    // Launch DigiBoost through the wrapper activity once a token is available
    LaunchedEffect(uiState.isDigiboostFlow, uiState.digiboostToken) {
        // The effect restarts whenever either key changes, but it launches only when the flow flag
        // is true and the token is non-empty.
        if (uiState.isDigiboostFlow && !uiState.digiboostToken.isNullOrEmpty()) {
            try {
                // The non-null assertion relies on the check in the condition above.
                val token = uiState.digiboostToken!!
                // Only two environment values are ever sent, for example isProduction = false
                // gives "PREPROD".
                val env = if (LorlavexConfig.isProduction) "PROD" else "PREPROD"
                val intent = Intent(context, DigiBoostActivity::class.java).apply {
                    putExtra("token", token)
                    putExtra("env", env)
                }
                Log.d("SDK_LOG", "Launching DigiBoost Wrapper Activity")
                sdkLauncher.launch(intent)
            } catch (e: Exception) {
                viewModel.handleDigiLockerSdkError("Failed to launch DigiBoost flow: ${e.message}")
            }
        }
    }

    // Launch the DigiLocker SDK while the SDK flow is in progress
    LaunchedEffect(uiState.isDigiLockerSdkFlow, uiState.isDigiLockerAuthInProgress) {
        if (uiState.isDigiLockerSdkFlow && uiState.isDigiLockerAuthInProgress) {
            try {
                // A null configured token is sent on as an empty string rather than stopping the
                // launch.
                val bearerToken = LorlavexConfig.apiBearerToken ?: ""
                val env = if (LorlavexConfig.isProduction) "PROD" else "PREPROD"

                // Look up the SDK activity by name so a missing dependency is tolerated
                val sdkActivityClass = try {
                    // The activity is looked up by name at runtime, so if the class is absent the
                    // launch is skipped and no error reaches the view model.
                    Class.forName("io.lorlavex.digiboost.ui.activity.InitSdk")
                } catch (e: ClassNotFoundException) {
                    null
                }

                if (sdkActivityClass != null) {
                    val intent = Intent(context, sdkActivityClass).apply {
                        putExtra("token", bearerToken)
                        putExtra("env", env)
                    }

                    sdkLauncher.launch(intent)
                }
            } catch (e: Exception) {
                // Launch failures are ignored
            }
        }
    }

    // Check SDK environment support on first composition
    LaunchedEffect(Unit) {
        // The environment check runs only once per entry into composition, and only when the
        // wrapper reports the SDK as initialized.
        if (DigiLockerAndroidWrapper.isSdkInitialized()) {
            DigiLockerAndroidWrapper.getSdkVersion()
            if (!DigiLockerAndroidWrapper.isSupportedEnvironment()) {
                viewModel.handleDigiLockerSdkError("DigiLocker SDK environment not supported")
            }
        }
    }
}

/**
 * Composable function to handle DigiLocker SDK launch and result processing
 */
@Composable
fun DigiLockerSdkIntegration(
    viewModel: AadhaarVerificationViewModel
) {
    // This is the main composable that wraps the Android-specific implementation
    AndroidDigiLockerIntegration(viewModel)
}
