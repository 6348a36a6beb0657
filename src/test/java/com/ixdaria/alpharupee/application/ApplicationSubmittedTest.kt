package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.verification.awaitMain
import com.ixdaria.alpharupee.verification.collectIn
import com.ixdaria.alpharupee.verification.panStage
import com.ixdaria.alpharupee.verification.saveStages
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ApplicationSubmittedTest {
    /** Where the submitted screen sends [mobile]'s application, submitted with [income] (never submitted when null). */
    private fun decisionFor(mobile: String, income: Long?): String {
        runBlocking { signIn(mobile) }
        val stages = listOf(WidgetIds.PAN to panStage("BNZPM5678K", "XXXXXXXX2345")) + listOfNotNull(income?.let {
            WidgetIds.BASIC_INFORMATION to """{"basicInformation":{"financialIntent":{"monthly_income":{"dataType":"BigDecimal","value":"$it"}}}}"""
        })
        saveStages(*stages.toTypedArray())
        if (income != null) runBlocking { AppModule.applicationRepository.submitApplication().getOrThrow() }
        val vm = ApplicationSubmittedViewModel()
        val events = vm.events.collectIn(vm)
        vm.onScreenShown()
        awaitMain { events.isNotEmpty() }
        return (events.single() as ApplicationSubmittedEvent.NavigateTo).decision
    }

    @Test
    fun theFetchedStatusDecidesWhereTheFlowGoes() {
        StubServer.start()
        assertEquals("APPROVED", decisionFor("9000000661", 25_000))
        assertEquals("REJECTED", decisionFor("9000000662", 12_000))
        assertEquals("DASHBOARD", decisionFor("9000000663", null))
    }
}
