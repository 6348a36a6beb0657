/*
 * Holds fixed composable lambdas for a country picker: a dropdown arrow, a cancel label, a search
 * placeholder and a search icon. Each is a field of one object, so every call site reuses the same
 * lambda instance. Each lambda reads MaterialTheme.colorScheme when invoked, so it follows the
 * current theme.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsCountrySelector {
  internal val dropDownIcon: @Composable () -> Unit = {
      Icon(Icons.Default.ArrowDropDown, "Select Country", tint =
          MaterialTheme.colorScheme.onSurface)
  }

  /**
   * The RowScope receiver lets this lambda be passed wherever row-scoped content is expected.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
      Text("Cancel", color = MaterialTheme.colorScheme.primary)
  }

  internal val searchPlaceholder: @Composable () -> Unit = {
      Text("Search country or code...", color =
          MaterialTheme.colorScheme.onSurfaceVariant)
  }

  internal val searchIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Search, "Search", tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
