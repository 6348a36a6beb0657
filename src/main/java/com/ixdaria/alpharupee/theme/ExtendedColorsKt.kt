/*
 * Defines the light success and warning colors and exposes them through a composition local that
 * the AppTheme composable provides.
 */
@file:JvmName("ExtendedColorsKt")

package com.ixdaria.alpharupee.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Extended light color set.
 */
internal val LightExtendedColors = AlphaRupeeExtendedColors(
    success = AlphaRupeeBrand.DarkGreen,
    onSuccess = Color(0xFFFFFFFF),
    successContainer = Color(0xFFB6D9C7),
    onSuccessContainer = Color(0xFF0A2A20),
    warning = Color(0xFF8A6D1E),
    onWarning = Color(0xFFFFFFFF),
    warningContainer = Color(0xFFF5E1A4),
    onWarningContainer = Color(0xFF2B2100),
)

/**
 * The default means reads outside AppTheme still get the light set; being static, a new provided
 * value recomposes the whole subtree.
 */
internal val LocalExtendedColors = staticCompositionLocalOf { LightExtendedColors }
