package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.datetime.LocalDate
import kotlin.math.round

/**
 * Rupees with thousands separators and paise only when there are any: 18500.0 gives "₹18,500",
 * 14550.5 gives "₹14,550.50". A missing amount gives "-".
 */
fun Double?.toRupee(): String {
    val paise = round((this ?: return "-") * 100).toLong()
    val rupees = (paise / 100).toString().reversed().chunked(3).joinToString(",").reversed()
    val rest = paise % 100
    return if (rest == 0L) "₹$rupees" else "₹$rupees.${rest.toString().padStart(2, '0')}"
}

/**
 * An ISO date ("2023-08-14", time part ignored) as "14 Aug 2023". Null or blank gives null; text
 * that is not an ISO date is returned as it is.
 */
fun String?.toDisplayDate(): String? {
    if (isNullOrBlank()) return null
    val date = runCatching { LocalDate.parse(take(10)) }.getOrNull() ?: return this
    val month = date.month.name.take(3).lowercase().replaceFirstChar { it.uppercase() }
    return "${date.dayOfMonth.toString().padStart(2, '0')} $month ${date.year}"
}

/** A rate rounded to two decimals without trailing zeros: 0.0986 gives "0.1", 1.75 gives "1.75". */
fun Double.toRateString(): String {
    val hundredths = round(this * 100).toLong()
    val text = "${hundredths / 100}.${(hundredths % 100).toString().padStart(2, '0')}"
    return text.trimEnd('0').trimEnd('.')
}
