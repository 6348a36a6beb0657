/*
 * Serializable request with an id number and IFSC; ifsc_details defaults to true.
 */
package com.ixdaria.alpharupee.bank.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PennyDropRequest(
    val id_number: String,
    val ifsc: String,
    val ifsc_details: Boolean = true,
)
