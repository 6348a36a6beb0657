/*
 * Six application states that the dashboard tells apart, from NONE through ACTIVE.
 */
package com.ixdaria.alpharupee.dashboard

enum class ApplicationDisplayStatus {
    NONE,
    IN_PROGRESS,
    UNDER_REVIEW,
    APPROVED,
    REJECTED,
    ACTIVE
}
