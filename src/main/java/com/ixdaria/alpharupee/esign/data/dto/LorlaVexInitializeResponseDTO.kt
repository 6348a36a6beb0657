package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

/**
 * Response of the LorlaVex eSign initialize call.
 */
@Serializable
data class LorlaVexInitializeResponseDTO(
    val data: LorlaVexInitializeData? = null,
    val success: Boolean? = null,
    val message_code: String? = null,
    val status_code: String? = null
)
