package com.ixdaria.alpharupee.data.local

/**
 * When isBlocked is true, attemptsLeft is 0 and remainingSeconds is whole seconds left.
 */
data class BlockStatus(
    val isBlocked: Boolean,
    val remainingSeconds: Long,  // 0 if not blocked
    val attemptsLeft: Int        // 0 if blocked
)
