/*
 * Serializable age held as a separate years count and months count.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Age(
    val years: Int,
    val months: Int
)
