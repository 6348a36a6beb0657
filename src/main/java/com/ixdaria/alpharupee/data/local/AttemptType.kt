/*
 * Supplies the per-type fragment used in AttemptTracker's storage keys.
 */
package com.ixdaria.alpharupee.data.local

enum class AttemptType(val key: String) {
    VERIFY("verify"),
    RESEND("resend")
}
