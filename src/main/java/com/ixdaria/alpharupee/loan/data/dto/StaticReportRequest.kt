/*
 * Groups a list of document entries into one serializable request payload.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class StaticReportRequest(
    val documents: List<StaticReportDocument>,
)
