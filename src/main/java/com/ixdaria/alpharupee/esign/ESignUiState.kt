/*
 * Holds e-sign screen state: loading flag, error text, signing URL and request id, with false or
 * null defaults.
 */
package com.ixdaria.alpharupee.esign

data class ESignUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val signingUrl: String? = null,
    val eSignRequestId: String? = null
)
