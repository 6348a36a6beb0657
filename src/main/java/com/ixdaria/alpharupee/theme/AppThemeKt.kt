@file:JvmName("AppThemeKt")

package com.ixdaria.alpharupee.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Wraps Material 3 with AlphaRupee's brand colors and provides the extended colors.
 *
 * The light scheme is always applied; [darkTheme] is currently ignored.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Scheme and extended set are paired: success reuses primary's DarkGreen and container values.
    val colorScheme: ColorScheme = AlphaRupeeLightColors
    val extendedColors: AlphaRupeeExtendedColors = LightExtendedColors

    // Provided around MaterialTheme so all content reads both the scheme and extended colors.
    CompositionLocalProvider(LocalExtendedColors provides extendedColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
