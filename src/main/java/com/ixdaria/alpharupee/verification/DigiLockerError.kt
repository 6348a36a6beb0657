/*
 * Describes a failure by pairing one of eight Type categories with a message; the numeric code
 * stays null unless a caller passes one.
 */
package com.ixdaria.alpharupee.verification

data class DigiLockerError(
    val type: Type,
    val message: String,
    val code: Int? = null
) {
    enum class Type {
        SDK_NOT_INITIALIZED,
        USER_CANCELLED,
        NETWORK_ERROR,
        TIMEOUT,
        INVALID_CLIENT_ID,
        INVALID_REDIRECT_URL,
        AUTHORIZATION_FAILED,
        UNKNOWN
    }
}
