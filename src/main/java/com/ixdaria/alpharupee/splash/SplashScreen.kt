/*
 * Shows the app name centred on the brand gradient and calls onSplashComplete once, 1.5 seconds
 * after the screen enters composition.
 */
package com.ixdaria.alpharupee.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixdaria.alpharupee.theme.AppTheme
import kotlinx.coroutines.delay

/**
 * Shows the brand for a moment, then reports completion once; the root decides where to go.
 */
@Composable
fun SplashScreen(
    onSplashComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on Unit, the effect runs once for each entry into composition. Recompositions do not
    // restart the delay. Leaving before 1500 ms cancels the effect, so no callback follows.
    LaunchedEffect(Unit) {
        delay(1500)
        onSplashComplete()
    }
    Box(
        modifier = modifier.fillMaxSize().background(AppTheme.brandGradient),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "AlphaRupee",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    }
}
