package com.ixdaria.alpharupee.core

/** How long a notification stays on screen. */
enum class NotificationDuration { SHORT, LONG }
