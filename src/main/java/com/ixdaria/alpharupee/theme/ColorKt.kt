@file:JvmName("ColorKt")

package com.ixdaria.alpharupee.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * AlphaRupee's light color scheme; roles not listed keep Material 3 defaults.
 */
internal val AlphaRupeeLightColors: ColorScheme = lightColorScheme(
    primary = AlphaRupeeBrand.DarkGreen,
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFB6D9C7),
    onPrimaryContainer = Color(0xFF0A2A20),
    inversePrimary = Color(0xFF9DD0BA),
    secondary = AlphaRupeeBrand.LimeGreen,
    onSecondary = AlphaRupeeBrand.DarkGreen,
    secondaryContainer = Color(0xFFD5EDB8),
    onSecondaryContainer = Color(0xFF1D3700),
    tertiary = AlphaRupeeBrand.MidGreen,
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFD3DFD0),
    onTertiaryContainer = Color(0xFF2B4624),
    background = Color(0xFFFBFDF9),
    onBackground = Color(0xFF191C1A),
    surface = Color(0xFFFBFDF9),
    onSurface = Color(0xFF191C1A),
    surfaceVariant = Color(0xFFDCE5DD),
    onSurfaceVariant = Color(0xFF414942),
    inverseSurface = Color(0xFF2E312F),
    inverseOnSurface = Color(0xFFF0F1ED),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF717973),
    outlineVariant = Color(0xFFC1C9C1),
    scrim = Color(0xFF000000),
)
