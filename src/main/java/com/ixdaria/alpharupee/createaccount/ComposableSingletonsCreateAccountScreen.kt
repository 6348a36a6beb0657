/*
 * Keeps the mobile-number field's placeholder as one reusable composable lambda: semibold 16sp
 * digits in onSurfaceVariant at 40% opacity.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCreateAccountScreen {
  internal val mobileNumberPlaceholder: @Composable () -> Unit = {
      Text("00000 00000", color =
          MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f), fontSize = 16.sp,
          fontWeight = FontWeight.SemiBold)
  }
}
