/*
 * Shows the message of each Snackbar notification in the given snackbar host.
 */
package com.ixdaria.alpharupee.navigation

import androidx.compose.material3.SnackbarHostState
import com.ixdaria.alpharupee.core.NotificationMessage
import kotlinx.coroutines.flow.FlowCollector

class SnackbarCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<NotificationMessage> {
    override suspend fun emit(event: NotificationMessage) {
        when (event) {
            is NotificationMessage.Snackbar -> {
                // showSnackbar suspends until the snackbar is dismissed, so the next notification
                // is not handled until then.
                snackbarHostState.showSnackbar(event.message)
            }
        }
    }
}
