package com.ixdaria.alpharupee.esign

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ixdaria.alpharupee.core.ScreenFrame

/**
 * Before signing: the agreement step with Sign. While [signingUrl] is set the signing page is shown
 * in a WebView; every page it goes to is reported to [onUrlRedirect], which spots the end of
 * signing. The user can also confirm ([onSigningComplete]) or leave the page ([onCancelSigning]).
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ESignScreen(
    onAgreementClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    onSignClick: () -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    onErrorDismiss: () -> Unit,
    signingUrl: String?,
    onUrlRedirect: (String) -> Unit,
    onSigningComplete: () -> Unit,
    onCancelSigning: () -> Unit,
) {
    val currentOnUrlRedirect by rememberUpdatedState(onUrlRedirect)
    ScreenFrame("Sign loan agreement", null, onBackClick, onSupportClick, supportLabel = "Help", scroll = false) {
        errorMessage?.let {
            Row {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                TextButton(onClick = onErrorDismiss) { Text("Dismiss") }
            }
        }
        if (isLoading) CircularProgressIndicator()
        if (signingUrl != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onCancelSigning, enabled = !isLoading) { Text("Cancel") }
                Button(onClick = onSigningComplete, enabled = !isLoading) { Text("I have signed") }
            }
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                                currentOnUrlRedirect(url)
                            }
                        }
                        loadUrl(signingUrl)
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
        } else {
            Text("Sign your loan agreement, sanction letter and mandates electronically with Aadhaar.")
            TextButton(onClick = onAgreementClick) { Text("View agreement") }
            Button(onClick = onSignClick, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) { Text("Sign") }
        }
    }
}
