/*
 * Holds app-wide UI state; loading is off by default.
 */
package com.ixdaria.alpharupee.viewmodel

data class AppUiState(
    val isLoading: Boolean = false,
)
