package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a reply missing any key still decodes.
 */
@Serializable
data class RepaymentReportResponse(
    val transactionId: String? = null,
    val accountId: String? = null,
    val status: String? = null,
    val responseCode: String? = null,
    val description: String? = null,
    val response: String? = null,
) {
    /**
     * Uses transactionId if it is not blank. Otherwise it takes the first comma-separated field of
     * response, so "T7, SUCCESS" gives "T7". Null when both are blank.
     */
    val bookedTransactionId: String?
        get() = transactionId?.trim().takeUnless { it.isNullOrBlank() }
            ?: response?.split(',')?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }

    // Booked when an id is known and the response is empty or its second field reports SUCCESS
    val isBooked: Boolean
        get() = bookedTransactionId != null &&
            (response.isNullOrBlank() ||
                response.split(',').getOrNull(1)?.trim().equals("SUCCESS", ignoreCase = true)) &&
            responseCode.isNullOrBlank()
}
