/*
 * Shows the shared App composable in an IDE design-time preview.
 */
@file:JvmName("MainActivityKt")

package com.ixdaria.alpharupee

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
