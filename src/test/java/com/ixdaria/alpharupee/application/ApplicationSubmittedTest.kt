/*
 * Checks where the submitted screen's view model sends three applicants once it has fetched their
 * status: approved, rejected, or the dashboard when nothing was submitted.
 */
package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.collectIn
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.saveKyc
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.submitApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ApplicationSubmittedTest {
    /** Where the submitted screen sends [mobile]'s application, submitted with [income] (never submitted when null). */
    private fun decisionFor(mobile: String, income: Int?): String {
        runBlocking {
            signIn(mobile)
            saveKyc(mobile)
            if (income != null) submitApplication(income)
        }
        val vm = ApplicationSubmittedViewModel()
        // Collection starts before onScreenShown so the one-shot event is not missed; single()
        // also fails if more than one arrives.
        val events = vm.events.collectIn(vm)
        vm.onScreenShown()
        idleUntil { events.isNotEmpty() }
        return (events.single() as ApplicationSubmittedEvent.NavigateTo).decision
    }

    @Test
    fun theFetchedStatusDecidesWhereTheFlowGoes() {
        StubServer.start()
        // Each case uses its own mobile so the applications stay apart; with the stub server's
        // decision, 25,000 a month is approved and 12,000 rejected.
        assertEquals("APPROVED", decisionFor("9000000661", 25_000))
        assertEquals("REJECTED", decisionFor("9000000662", 12_000))
        assertEquals("DASHBOARD", decisionFor("9000000663", null))
    }
}
