/*
 * Carries a liveness check's confidence score and live verdict, serializable via
 * kotlinx.serialization.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class FaceLivenessData(
    val confidence: Double,
    val live: Boolean
)
