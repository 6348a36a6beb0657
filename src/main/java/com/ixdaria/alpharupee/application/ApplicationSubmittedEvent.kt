package com.ixdaria.alpharupee.application

/**
 * One-shot navigation signals, each carrying "APPROVED", "REJECTED" or "DASHBOARD" as the target.
 */
sealed class ApplicationSubmittedEvent {
    /** Tells the screen where to navigate next, based on the fetched decision. */
    data class NavigateTo(val decision: String) : ApplicationSubmittedEvent()
}
