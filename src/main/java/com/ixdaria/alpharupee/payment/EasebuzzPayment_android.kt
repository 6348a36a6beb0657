/*
 * Holds one shared launcher built from an activity and hands it to composables, so registration
 * must run before any lookup.
 */
package com.ixdaria.alpharupee.payment

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

private var androidLauncher: AndroidEasebuzzLauncher? = null

fun registerEasebuzzLauncher(activity: ComponentActivity) {
    androidLauncher = AndroidEasebuzzLauncher(activity)
}

@Composable
fun rememberEasebuzzLauncher(): EasebuzzPaymentLauncher {
    // Throws IllegalStateException if no launcher has been registered yet.
    return androidLauncher
        ?: error("registerEasebuzzLauncher must be called in Activity.onCreate")
}
