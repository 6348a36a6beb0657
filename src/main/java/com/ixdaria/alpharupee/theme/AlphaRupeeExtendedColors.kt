package com.ixdaria.alpharupee.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors AlphaRupee uses which Material 3's [androidx.compose.material3.ColorScheme]
 * doesn't cover: success and warning roles (plus their container/on-container variants).
 *
 * Reference via [AppTheme.extendedColors]. The Material 3 roles (primary, secondary,
 * tertiary, error, surface, outline, etc.) live in the ColorScheme — reference those
 * directly via `MaterialTheme.colorScheme.<role>`.
 */
data class AlphaRupeeExtendedColors(
    val success: Color,
    val onSuccess: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,

    val warning: Color,
    val onWarning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
)
