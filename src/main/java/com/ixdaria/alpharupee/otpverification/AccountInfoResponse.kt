package com.ixdaria.alpharupee.otpverification

import kotlinx.serialization.Serializable

// Response wrapper
@Serializable
data class AccountInfoResponse(
    val success: Boolean? = null,
    val data: AccountInfo? = null,
    val message: String? = null
)
