/*
 * Models a payment outcome as success, failure or cancellation; marking the base and each case
 * @Serializable lets kotlinx.serialization handle all three.
 */
package com.ixdaria.alpharupee.payment

import kotlinx.serialization.Serializable

@Serializable
sealed class PaymentResult {
    @Serializable
    data class Success(val response: String) : PaymentResult()
    @Serializable
    data class Failure(val error: String) : PaymentResult()
    @Serializable
    data object Cancelled : PaymentResult()
}
