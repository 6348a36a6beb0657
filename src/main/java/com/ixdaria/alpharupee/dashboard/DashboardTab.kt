/*
 * Lists the three dashboard tabs; declaration order sets each constant's ordinal.
 */
package com.ixdaria.alpharupee.dashboard

enum class DashboardTab {
    HOME,
    LOANS,
    ACCOUNT
}
