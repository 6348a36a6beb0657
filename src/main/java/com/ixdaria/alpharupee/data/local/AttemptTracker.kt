/*
 * Counts verify and resend attempts per mobile number in Settings and turns a count that reaches
 * its limit into a timed block. recordAttempt raises the counter and, at the limit, stores a
 * blocked-until timestamp. status reads that timestamp, and once it has passed it deletes both
 * keys so the counter starts over. reset wipes both types for one number.
 */
package com.ixdaria.alpharupee.data.local

import com.russhwolf.settings.Settings
import com.ixdaria.alpharupee.AuthRetryConfig
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

class AttemptTracker(
    private val settings: Settings,
    private val maxVerifyAttempts: Int = 3,
    private val maxResendAttempts: Int = 3,
    private val blockDurationMs: Long = AuthRetryConfig.COOLDOWN_MILLIS
) {
    /**
     * Keys hold the type key and the mobile exactly as given, with no trimming, so each type and
     * number pair gets its own counter and block.
     */
    private fun countKey(type: AttemptType, mobile: String) = "attempt_${type.key}_$mobile"
    private fun blockKey(type: AttemptType, mobile: String) = "blocked_until_${type.key}_$mobile"

    private fun maxAttempts(type: AttemptType): Int = when (type) {
        AttemptType.VERIFY -> maxVerifyAttempts
        AttemptType.RESEND -> maxResendAttempts
    }

    fun recordAttempt(type: AttemptType, mobile: String): BlockStatus {
        val count = settings.getInt(countKey(type, mobile), 0) + 1
        settings.putInt(countKey(type, mobile), count)

        val max = maxAttempts(type)
        // With the default limit of 3, the third call stores a count of 3 and blocks for
        // blockDurationMs. Calls made while blocked still raise the count and move the block end
        // later.
        if (count >= max) {
            settings.putLong(blockKey(type, mobile), now() + blockDurationMs)
        }

        return status(type, mobile)
    }

    fun status(type: AttemptType, mobile: String): BlockStatus {
        val blockedUntil = settings.getLong(blockKey(type, mobile), 0L)
        val remaining = blockedUntil - now()

        // Seconds are truncated, so 1999 ms left reports 1.
        if (remaining > 0) {
            return BlockStatus(
                isBlocked = true,
                remainingSeconds = remaining / 1000,
                attemptsLeft = 0
            )
        }

        // Block expired — auto reset
        if (blockedUntil > 0L) {
            settings.remove(blockKey(type, mobile))
            settings.remove(countKey(type, mobile))
        }

        val current = settings.getInt(countKey(type, mobile), 0)
        return BlockStatus(
            isBlocked = false,
            remainingSeconds = 0L,
            attemptsLeft = (maxAttempts(type) - current).coerceAtLeast(0)
        )
    }

    fun reset(mobile: String) {
        AttemptType.entries.forEach { type ->
            settings.remove(countKey(type, mobile))
            settings.remove(blockKey(type, mobile))
        }
    }

    @OptIn(ExperimentalTime::class)
    private fun now() = Clock.System.now().toEpochMilliseconds()
}
