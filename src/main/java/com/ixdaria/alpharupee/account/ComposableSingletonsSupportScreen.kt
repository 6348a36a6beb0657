/*
 * Keeps two reusable composable lambdas for the support screen: a bold "Support" title and a
 * back-arrow icon.
 */
package com.ixdaria.alpharupee.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

public object ComposableSingletonsSupportScreen {
    /**
     * Colors come from MaterialTheme when this is composed, so the title follows whichever theme
     * surrounds the call site.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "Support",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Unlike the account info back icon, this one is tinted with the primary color instead of
     * onSurface.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
