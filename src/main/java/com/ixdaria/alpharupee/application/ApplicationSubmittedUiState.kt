/*
 * Holds the post-submission screen's loading, pending-decision and error state.
 */
package com.ixdaria.alpharupee.application

/**
 * Defaults start in loading, with no pending decision or error.
 */
data class ApplicationSubmittedUiState(
    val isLoading: Boolean = true,
    val isDecisionPending: Boolean = false,
    val error: String? = null,
)
