package com.ixdaria.alpharupee.core

/**
 * Sealed, so a when over messages stays exhaustive. Snackbar is the only kind so far.
 */
sealed class NotificationMessage {
    data class Snackbar(val message: String) : NotificationMessage()
}
