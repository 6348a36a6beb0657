/*
 * Wraps an Activity-bound SDK entry point that reports progress through a status callback, with
 * isSupported exposed read-only to callers.
 */
package com.ixdaria.alpharupee.credeau

import android.app.Activity

class CredeauSdkController(activity: Activity) {

    var isSupported: Boolean = false
        private set

    fun startSdkFlow(
        username: String,
        fullName: String,
        phone: String,
        email: String,
        onStatus: (CredeauStatus) -> Unit
    ) {
        // Every call reports Failed synchronously, inside startSdkFlow, before it returns.
        onStatus(CredeauStatus.Failed("Credeau SDK temporarily disabled"))
    }
}
