package com.ixdaria.alpharupee.theme

import androidx.compose.ui.graphics.Color

/**
 * Brand colors for third-party services, kept separate from [AlphaRupeeBrand].
 */
object ThirdPartyBrandColors {
    /**
     * A fixed value, independent of the color scheme, so theming never changes it.
     */
    val WhatsAppGreen = Color(0xFF25D366)
}
