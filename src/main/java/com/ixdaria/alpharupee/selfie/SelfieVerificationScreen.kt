/*
 * Runs the selfie step. A camera result arrives as a Bitmap, is compressed to JPEG bytes, and goes
 * to the view model, which stores it and then checks liveness. CameraController's capture reaches
 * the activity-result launcher through captureTrigger, and the caller's callback waits in a
 * one-slot array until the result arrives. The rest of the screen reads the view model's state:
 * hints, reference, retake count, and the Take selfie, Continue and Retake buttons.
 */
package com.ixdaria.alpharupee.selfie

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.verification.KycField
import com.ixdaria.alpharupee.verification.KycStatus
import java.io.ByteArrayOutputStream

/**
 * Selfie step: the picture comes from the system camera (TakePicturePreview) through
 * CameraController, is checked for liveness, and Continue hands its bytes on for upload.
 */
@Composable
fun SelfieVerificationScreen(
    viewModel: SelfieVerificationViewModel,
    onContinueClick: (ByteArray) -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val camera = remember { CameraController() }
    // A remembered one-element array holds the callback of the capture in progress. Writing to it
    // does not trigger recomposition.
    val pending = remember { arrayOfNulls<(ByteArray?) -> Unit>(1) }
    // The preview bitmap is compressed as JPEG at quality 90. A cancelled capture gives a null
    // bitmap, which is passed on as null bytes.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        val jpeg = bitmap?.let { ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.JPEG, 90, out) }.toByteArray() }
        pending[0]?.invoke(jpeg)
        // Clearing the slot after the call means a later result cannot reach an old callback.
        pending[0] = null
    }
    // The trigger is reassigned on every recomposition, so it always launches the current
    // launcher.
    camera.captureTrigger = { onImage ->
        pending[0] = onImage
        launcher.launch(null)
    }
    // A null result is ignored. captureSelfie runs before verifySelfie so that the liveness check
    // sees the new image.
    val takePicture = {
        camera.capture { bytes ->
            if (bytes != null) {
                viewModel.captureSelfie(bytes)
                viewModel.verifySelfie()
            }
        }
    }
    val preview = rememberBitmapFromBytes(state.capturedImage)
    ScreenFrame("Take a selfie", "Step 4 of 7", onBackClick, onSupportClick) {
        // The preview appears only once showSuccessScreen is set, even if an image is already
        // captured.
        if (preview != null && state.showSuccessScreen) {
            Image(preview, contentDescription = "Your selfie", modifier = Modifier.size(200.dp))
        }
        when {
            state.isLive -> Text("Liveness check passed", color = MaterialTheme.colorScheme.primary)
            !state.isCaptured -> Text("Look straight at the camera in good light, with only your face in the frame.")
        }
        state.selfieId?.let { KycField("Reference", it) }
        if (state.retakeCount > 0) KycField("Retakes", state.retakeCount.toString())
        KycStatus(state.isSubmitting || state.isUploading, state.error)
        if (!state.isCaptured) {
            Button(onClick = takePicture, enabled = !state.isCapturing, modifier = Modifier.fillMaxWidth()) { Text("Take selfie") }
        } else {
            // Continue needs a live result. The empty-array fallback applies only if capturedImage
            // is null at the moment of the tap.
            Button(
                onClick = { onContinueClick(state.capturedImage ?: ByteArray(0)) },
                enabled = state.isLive && !state.isSubmitting,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Continue") }
            OutlinedButton(onClick = viewModel::retakeSelfie, enabled = !state.isSubmitting, modifier = Modifier.fillMaxWidth()) { Text("Retake") }
        }
    }
}
