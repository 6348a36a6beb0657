package com.ixdaria.alpharupee.verification

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A labelled value, e.g. "Name" over the holder's name. */
@Composable
internal fun KycField(label: String, value: String) {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

/** The progress indicator while [loading], and [error] in the error colour. */
@Composable
internal fun KycStatus(loading: Boolean, error: String?) {
    if (loading) CircularProgressIndicator()
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}
