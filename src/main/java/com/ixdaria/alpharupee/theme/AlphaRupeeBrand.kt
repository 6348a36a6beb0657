/*
 * Base brand colors and a gradient, read by the color schemes and AppTheme.brandGradient.
 */
package com.ixdaria.alpharupee.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * AlphaRupee brand tokens.
 */
object AlphaRupeeBrand {
    val DarkGreen = Color(0xFF16443C)
    val LimeGreen = Color(0xFF86BC45)
    val MidGreen = Color(0xFF4E8041)
    val Black = Color(0xFF000000)

    /**
     * With no offsets given, the gradient runs diagonally from DarkGreen at top-left to LimeGreen
     * at bottom-right.
     */
    val BrandGradient = Brush.linearGradient(listOf(DarkGreen, LimeGreen))
}
