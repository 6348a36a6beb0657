/*
 * Snapshot of the stored session; it counts as logged in only when both fields are non-blank.
 */
package com.ixdaria.alpharupee.data.local

data class SessionState(
    val mobile: String?,
    val token: String?
) {
    val isLoggedIn: Boolean
        get() = !mobile.isNullOrBlank() && !token.isNullOrBlank()
}
