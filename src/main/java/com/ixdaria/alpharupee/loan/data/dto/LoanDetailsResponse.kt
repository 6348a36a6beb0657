/*
 * Holds one loan account as decoded from JSON and turns it into display strings and numbers for a
 * loan details screen. Each getter or formatter works through a fallback chain, in this order: the
 * schedule or ledger entry first, then the account's own summary fields, then "-" where the result
 * is text. The private raw getters are shared by several formatters, so changing one of them
 * changes every label built on it.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.todayIn
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that leaves out any key still decodes.
 */
@Serializable
data class LoanDetailsResponse(
    val accountId: String? = null,
    val displayStatus: String? = null,
    val operationalStatus: String? = null,
    val lastRepaymentTransactionId: String? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val amount: Double? = null,           // Loan Principal Amount
    @Serializable(with = FlexibleDoubleSerializer::class)
    val payOffAmount: Double? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val payOffAndDueAmount: Double? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val totalRepaid: Double? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val totalFeeRepaid: Double? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val fee: Double? = null,
    val normalInterestRate: String? = null,
    val apr: String? = null,
    val tenureMagnitude: String? = null,
    val tenureUnit: String? = null,
    val valueDateStr: String? = null,
    val accountOpenDateStr: String? = null,
    val firstDisbursementDateStr: String? = null,
    val maturityDateStr: String? = null,
    val nextDemandRunDateStr: String? = null,
    val lastRepaymentDateStr: String? = null,
    val closedOnValueDateStr: String? = null,
    val daysPastDue: Double = 0.0,
    val repaymentSchedule: List<LoanScheduleItem> = emptyList(),
    val transactions: List<LoanTransactionItem> = emptyList(),
    val applicants: List<LoanApplicant> = emptyList()
) {
    /**
     * A closure date that is not blank is enough on its own. Otherwise either status must equal
     * one of the four words, ignoring case, and a null status never matches.
     */
    val isClosed: Boolean
        get() = !closedOnValueDateStr.isNullOrBlank() ||
            listOf(displayStatus, operationalStatus).any { s ->
                s?.equals("Closed", ignoreCase = true) == true ||
                s?.equals("Repaid", ignoreCase = true) == true ||
                s?.equals("Settled", ignoreCase = true) == true ||
                s?.equals("Matured", ignoreCase = true) == true
            }

    // Total repayable: first schedule entry, else the pay-off amounts
    private val totalRepayableRaw: Double?
        get() = repaymentSchedule.firstOrNull()?.amount1?.toDoubleOrNull()
            ?: payOffAndDueAmount
            ?: payOffAmount

    // Disbursement transaction from ledger
    private val netDisbursedRaw: Double?
        get() = transactions
            .firstOrNull { it.transactionName.equals("Disbursement", ignoreCase = true) }
            ?.amount1?.toDoubleOrNull()

    // Processing Fee: positive totalFeeRepaid, else the Fee Charge ledger entry, else fee
    private val processingFeeRaw: Double?
        get() = totalFeeRepaid?.takeIf { it > 0.0 }
            ?: transactions.firstOrNull { it.transactionName.equals("Fee Charge", ignoreCase = true) }
                ?.amount1?.toDoubleOrNull()
            ?: fee

    fun principalFormatted(): String = amount.toRupee()
    fun outstandingFormatted(): String = payOffAmount.toRupee()
    fun totalRepayableFormatted(): String = totalRepayableRaw.toRupee()
    fun totalRepaidFormatted(): String = totalRepaid.toRupee()
    fun processingFeeFormatted(): String = processingFeeRaw.toRupee()

    // Disbursed to Account = Disbursement ledger amount, falling back to principal
    fun netReceivedFormatted(): String = (netDisbursedRaw ?: amount).toRupee()

    /**
     * "3" with "Month" gives "3 months", and "1" gives "1 month". A missing unit becomes "day",
     * and a magnitude that is not a number always takes the plural.
     */
    fun tenureFormatted(): String {
        val magnitude = tenureMagnitude ?: return "-"
        val unit = (tenureUnit ?: "Day").lowercase()
        val unitLabel = if (magnitude.toIntOrNull() == 1) unit else "${unit}s"
        return "$magnitude $unitLabel"
    }

    // APR directly from API
    fun aprFormatted(): String = apr ?: normalInterestRate ?: "-"

    // Interest (per day) = normal interest rate / 365
    fun interestPerDayFormatted(): String {
        // "36.5%" parses to 36.5, and 36.5 / 365 gives 0.1 before formatting. Text that does not
        // parse is returned as it stands, and a null rate falls through to apr and then to "-".
        val annualRate = normalInterestRate?.removeSuffix("%")?.trim()?.toDoubleOrNull()
            ?: return normalInterestRate ?: apr ?: "-"
        return "${(annualRate / 365.0).toRateString()}%"
    }

    // Borrowed date = first disbursement date
    fun borrowedDateFormatted(): String = (firstDisbursementDateStr ?: accountOpenDateStr).toDisplayDate() ?: "-"

    fun maturityDateFormatted(): String = maturityDateStr.toDisplayDate() ?: "-"
    fun outstandingDateFormatted(): String = valueDateStr.toDisplayDate() ?: "-"

    /**
     * The last repayment date is preferred, and the closure date is used only when it is null.
     */
    fun repaidDateFormatted(): String = (lastRepaymentDateStr ?: closedOnValueDateStr).toDisplayDate() ?: "-"

    /**
     * A totalRepaid of zero or null falls back to the total repayable, so this can show the
     * expected amount rather than what was actually paid.
     */
    fun repaidAmountFormatted(): String {
        return (totalRepaid?.takeIf { it > 0.0 } ?: totalRepayableRaw).toRupee()
    }

    // Progress: paid / total repayable
    fun repaymentProgress(): Float {
        // A total of 1200 with 300 repaid gives 0.25, while overpayment is clamped to 1. A total
        // that is null, zero or negative yields 0 without dividing.
        val total = totalRepayableRaw ?: return 0f
        if (total <= 0.0) return 0f
        return ((totalRepaid ?: 0.0) / total).toFloat().coerceIn(0f, 1f)
    }

    // Days remaining until maturity — null if no maturity date
    fun daysUntilMaturity(): Int? {
        // When there is no maturity date, the next demand run date is used instead.
        // LocalDate.parse accepts only ISO dates such as 2024-05-01, and any other text gives null
        // rather than throwing.
        val dateStr = maturityDateStr ?: nextDemandRunDateStr ?: return null
        val maturity = runCatching { LocalDate.parse(dateStr) }.getOrNull() ?: return null
        // Today is taken in the device's time zone, so the count can shift by one near midnight,
        // and it is negative once maturity has passed.
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        return today.daysUntil(maturity)
    }

    // "X days" / "today" / "X days ago", or the maturity date if unknown
    fun repayInLabel(): String {
        // A result of -3 gives "3 days ago", and 2 gives "2 days". When no date parses, the label
        // falls back to the formatted maturity date, or to "-".
        val days = daysUntilMaturity() ?: return maturityDateFormatted()
        return when {
            days > 1  -> "$days days"
            days == 1 -> "1 day"
            days == 0 -> "today"
            days == -1 -> "1 day ago"
            else      -> "${-days} days ago"
        }
    }

    /**
     * Only the first applicant is used. Null name parts are dropped, but empty ones still add
     * spaces, and a name that ends up blank returns null.
     */
    fun accountHolderNameOrNull(): String? {
        val applicant = applicants.firstOrNull() ?: return null
        return listOfNotNull(applicant.firstName, applicant.middleName, applicant.lastName)
            .joinToString(" ")
            .takeIf { it.isNotBlank() }
    }

    fun payOffAndDueAmountFormatted(): String = payOffAndDueAmount.toRupee()
}
