/*
 * Sealed notification type whose one subtype, Snackbar, defaults to no action label and a SHORT
 * duration.
 */
package com.ixdaria.alpharupee.core

sealed class NotificationMessage {
    abstract val message: String
    abstract val actionLabel: String?
    abstract val duration: NotificationDuration

    data class Snackbar(
        override val message: String,
        override val actionLabel: String? = null,
        override val duration: NotificationDuration = NotificationDuration.SHORT,
    ) : NotificationMessage()
}
