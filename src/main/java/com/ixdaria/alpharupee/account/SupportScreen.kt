/*
 * Support page with only a header row: a back button wired to onBackClick, and a title taken from
 * ComposableSingletonsSupportScreen.
 */
package com.ixdaria.alpharupee.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The support page: its title and the way back.
 */
@Composable
fun SupportScreen(onBackClick: () -> Unit) {
    // The column does not scroll and holds only the header row.
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick, content = ComposableSingletonsSupportScreen.backIcon)
            ComposableSingletonsSupportScreen.title()
        }
    }
}
