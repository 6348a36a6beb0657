/*
 * Holds one reusable back-arrow icon lambda for the account info screen, tinted with the theme's
 * onSurface color and labelled "Back" for accessibility.
 */
package com.ixdaria.alpharupee.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

public object ComposableSingletonsAccountInfoScreen {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
