package com.ixdaria.alpharupee.loan.data.dto

import com.ixdaria.alpharupee.verification.NetworkConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The loan figures as the loan screens show them, from the lender's JSON. */
@RunWith(RobolectricTestRunner::class)
class LoanDetailsResponseTest {
    private val loan = NetworkConfig.json.decodeFromString(
        LoanDetailsResponse.serializer(),
        """{"amount":"15000","payOffAmount":1234567,"payOffAndDueAmount":18500.5,"normalInterestRate":"36%",
           "valueDateStr":"2023-08-14","firstDisbursementDateStr":"2023-07-05T10:00:00","maturityDateStr":"14/08/2023"}""",
    )

    @Test
    fun amountsFromNumbersOrStringsShowAsRupees() {
        assertEquals("₹15,000", loan.principalFormatted())
        assertEquals("₹1,234,567", loan.outstandingFormatted())
        assertEquals("₹18,500.50", loan.payOffAndDueAmountFormatted())
        assertEquals("-", loan.totalRepaidFormatted())
    }

    @Test
    fun datesAndRatesShowInDisplayForm() {
        assertEquals("14 Aug 2023", loan.outstandingDateFormatted())
        assertEquals("05 Jul 2023", loan.borrowedDateFormatted())
        assertEquals("14/08/2023", loan.maturityDateFormatted())
        assertEquals("0.1%", loan.interestPerDayFormatted())
    }
}
