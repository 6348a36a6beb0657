/*
 * Four verification states; their declaration order sets each constant's ordinal.
 */
package com.ixdaria.alpharupee.verification

enum class VerificationStatus {
    NOT_STARTED, VERIFYING, SUCCESS, FAILED
}
