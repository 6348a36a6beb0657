package com.ixdaria.alpharupee.core

import androidx.compose.runtime.Composable

/** Delegates to the platform back handler. Android: androidx.activity BackHandler. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Fully qualified so this calls the androidx function instead of recursing into this
    // same-named one.
    androidx.activity.compose.BackHandler(enabled = enabled, onBack = onBack)
}
