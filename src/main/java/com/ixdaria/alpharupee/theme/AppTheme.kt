package com.ixdaria.alpharupee.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush

/**
 * Entry point for reading design tokens.
 *
 * - For a Material 3 color role: `MaterialTheme.colorScheme.<role>`
 * - For typography: `MaterialTheme.typography.<role>`
 * - For shapes: `MaterialTheme.shapes.<role>`
 * - For success/warning roles and other extras: `AppTheme.extendedColors.<role>`
 * - For signature brand surfaces (hero gradients): `AppTheme.brandGradient`
 */
object AppTheme {
    val extendedColors: AlphaRupeeExtendedColors
        /**
         * Composable getter: readable only during composition; outside AppTheme it falls back to
         * the LightExtendedColors default.
         */
        @Composable get() = LocalExtendedColors.current

    /**
     * Plain getter, usable outside composition; always returns the same shared brush.
     */
    val brandGradient: Brush
        get() = AlphaRupeeBrand.BrandGradient
}
