/*
 * Decodes LoanDetailsResponse from JSON with NetworkConfig.json and checks the display strings its
 * formatters return and the figures the loan card uses. One shared sample feeds the formatting
 * tests. The card test decodes small loans that hold only the fields it reads, with maturity dates
 * set relative to LocalDate.now(), so the expected day counts hold on any run.
 */
package com.ixdaria.alpharupee.loan.data.dto

import com.ixdaria.alpharupee.verification.NetworkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The loan figures as the loan screens show them, from the lender's JSON. */
@RunWith(RobolectricTestRunner::class)
class LoanDetailsResponseTest {
    /**
     * The sample mixes value shapes: amount as a string, payOffAmount as an integer,
     * payOffAndDueAmount with a fraction, and three different date formats.
     */
    private val loan = NetworkConfig.json.decodeFromString(
        LoanDetailsResponse.serializer(),
        """{"amount":"15000","payOffAmount":1234567,"payOffAndDueAmount":18500.5,"normalInterestRate":"36%",
           "valueDateStr":"2023-08-14","firstDisbursementDateStr":"2023-07-05T10:00:00","maturityDateStr":"14/08/2023"}""",
    )

    @Test
    fun amountsFromNumbersOrStringsShowAsRupees() {
        assertEquals("₹15,000", loan.principalFormatted())
        // Digits are grouped in threes, so 1234567 shows as 1,234,567. Whole amounts show no
        // decimals, while 18500.5 shows as 18,500.50.
        assertEquals("₹1,234,567", loan.outstandingFormatted())
        assertEquals("₹18,500.50", loan.payOffAndDueAmountFormatted())
        // totalRepaid is absent from the sample, and an absent amount formats as a dash.
        assertEquals("-", loan.totalRepaidFormatted())
    }

    @Test
    fun datesAndRatesShowInDisplayForm() {
        assertEquals("14 Aug 2023", loan.outstandingDateFormatted())
        assertEquals("05 Jul 2023", loan.borrowedDateFormatted())
        assertEquals("14/08/2023", loan.maturityDateFormatted())
        assertEquals("0.1%", loan.interestPerDayFormatted())
    }

    @Test
    fun cardFiguresCountDaysToMaturityAndMeasurePaidAgainstTheRepayable() {
        fun loan(json: String) = NetworkConfig.json.decodeFromString(LoanDetailsResponse.serializer(), json)
        val today = LocalDate.now()
        val due = loan("""{"totalRepaid":3250,"payOffAmount":9750,"maturityDateStr":"${today.plusDays(12)}",
            "repaymentSchedule":[{"amount1":"13000.00"}]}""")
        assertEquals("12 days", due.repayInLabel())
        assertEquals("₹13,000", due.totalRepayableFormatted())
        // 3250 repaid of 13000 repayable gives 0.25. The repayable figure comes from the
        // schedule's amount1, not from payOffAmount (9750).
        assertEquals(0.25f, due.repaymentProgress())
        assertEquals("today", loan("""{"maturityDateStr":"$today"}""").repayInLabel())
        assertEquals("1 day ago", loan("""{"maturityDateStr":"${today.minusDays(1)}"}""").repayInLabel())
        // 12000 paid against 10000 repayable would give 1.2; the expected 1 shows that progress is
        // capped at one.
        assertEquals(1f, loan("""{"totalRepaid":12000,"repaymentSchedule":[{"amount1":"10000"}]}""").repaymentProgress())

        // A Settled loan counts as closed. With nothing in totalRepaid, its repaid figure is taken
        // from payOffAndDueAmount.
        val closed = loan("""{"operationalStatus":"Settled","totalRepaid":0,"payOffAndDueAmount":500}""")
        assertTrue(closed.isClosed)
        assertEquals("₹500", closed.repaidAmountFormatted())
    }
}
