package com.ixdaria.alpharupee.otpverification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Content of the resend TextButton on the OTP verification screen.
 */
internal val resendOtpButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Tap to resend",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp
    )
}
