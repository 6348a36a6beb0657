/*
 * Checks that AttemptTracker blocks a mobile number for the cooldown after three recorded
 * attempts, and that the number is free again with a full count once the cooldown ends. The first
 * half uses the app's shared tracker with the configured cooldown. The second half builds its own
 * tracker with a 300 ms block so the test can wait it out.
 */
package com.ixdaria.alpharupee.data.local

import com.ixdaria.alpharupee.AuthRetryConfig
import com.ixdaria.alpharupee.di.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AttemptTrackerTest {
    @Before
    fun start() {
        StubServer.start()
    }

    @Test
    fun threeAttemptsBlockTheNumberForTheCooldownThenItIsFree() {
        val mobile = "9000000301"
        val tracker = AppModule.attemptTracker
        // Each recorded attempt lowers attemptsLeft by one: 2 after the first and 1 after the
        // second, and the third blocks the number.
        assertEquals(2, tracker.recordAttempt(AttemptType.VERIFY, mobile).attemptsLeft)
        assertEquals(1, tracker.recordAttempt(AttemptType.VERIFY, mobile).attemptsLeft)
        val blocked = tracker.recordAttempt(AttemptType.VERIFY, mobile)
        assertTrue(blocked.isBlocked)
        // The block starts at the third attempt, so allowing five seconds below the full cooldown
        // covers the time between recording and this check.
        assertTrue(blocked.remainingSeconds in AuthRetryConfig.COOLDOWN_MILLIS / 1000 - 5..AuthRetryConfig.COOLDOWN_MILLIS / 1000)
        assertTrue(tracker.status(AttemptType.VERIFY, mobile).isBlocked)

        // The same rule with a short cooldown, to see it run out.
        val shortCooldown = AttemptTracker(AppModule.settings, blockDurationMs = 300)
        repeat(3) { shortCooldown.recordAttempt(AttemptType.RESEND, mobile) }
        assertTrue(shortCooldown.status(AttemptType.RESEND, mobile).isBlocked)
        // 400 ms is past the 300 ms block, so the next status is read after the cooldown has
        // ended.
        Thread.sleep(400)
        val free = shortCooldown.status(AttemptType.RESEND, mobile)
        assertFalse(free.isBlocked)
        // After expiry the count is back to three, not to what was left before the block.
        assertEquals(3, free.attemptsLeft)
    }
}
