/*
 * Serializable address of two TypedField values; neither has a default, so both keys must appear
 * when decoding.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResidentialAddress(
    val pin_code: TypedField,
    val current_address: TypedField,
)
