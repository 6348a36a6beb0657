/*
 * Pairs an outcome status with the raw response text, which may be null.
 */
package com.ixdaria.alpharupee.payment

data class EasebuzzResult(
    val status: EasebuzzStatus,
    val rawResponse: String?
)
