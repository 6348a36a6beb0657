/*
 * Broadcasts notification messages to any collectors through a shared flow that has no replay.
 */
package com.ixdaria.alpharupee.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NotificationService {
    private val _notifications = MutableSharedFlow<NotificationMessage>(
        replay = 0,
        extraBufferCapacity = 10
    )
    val notifications: SharedFlow<NotificationMessage> = _notifications.asSharedFlow()

    fun showSnackbar(message: String) {
        // tryEmit never suspends, so a message can be dropped when the 10-slot buffer is full or
        // no collector is subscribed.
        _notifications.tryEmit(NotificationMessage.Snackbar(message))
    }
}
