/*
 * Names the outcomes a payment attempt can report, carried as the status of EasebuzzResult.
 */
package com.ixdaria.alpharupee.payment

enum class EasebuzzStatus {
    SUCCESS,
    FAILED,
    TIMEOUT,
    USER_CANCELLED,
    BACK_PRESSED,
    SERVER_ERROR,
    NOT_ALLOWED,
    BANK_BACK_PRESSED,
    INVALID_INPUT,
    RETRY_FAILED,
    UNKNOWN
}
