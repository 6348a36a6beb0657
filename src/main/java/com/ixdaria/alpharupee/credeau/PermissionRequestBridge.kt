package com.ixdaria.alpharupee.credeau

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Singleton holding one launcher and one pending callback; a new request replaces any callback
 * still waiting.
 */
object PermissionRequestBridge {

    private var pendingCallback: ((List<String>, List<String>) -> Unit)? = null

    // Register once in the activity's onCreate
    fun register(activity: ComponentActivity) {
        // registerForActivityResult must run before the activity starts, so this belongs in
        // onCreate.
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            val granted = result.filterValues { it }.keys.toList()
            val denied  = result.filterValues { !it }.keys.toList()
            pendingCallback?.invoke(granted, denied)
            // Cleared after one use so a later result cannot reach an old callback.
            pendingCallback = null
        }
        // Released when this activity is destroyed, so the singleton does not keep it; across a
        // rotation the pending callback stays for the result that the new activity receives.
        val registered = launcher
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && launcher === registered) {
                launcher = null
                if (!activity.isChangingConfigurations) pendingCallback = null
            }
        })
    }

    private var launcher: ActivityResultLauncher<Array<String>>? = null

    fun request(
        activity: Activity,
        permissions: Array<String>,
        callback: (granted: List<String>, denied: List<String>) -> Unit
    ) {
        val alreadyGranted = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        val toRequest = permissions.filter { it !in alreadyGranted }

        // Everything is already granted, or the array was empty, so answer at once with no dialog.
        if (toRequest.isEmpty()) {
            callback(alreadyGranted, emptyList())
            return
        }

        // Stored first because the result arrives later through the handler set in register; the
        // permissions granted before the dialog are reported as granted with the dialog's.
        pendingCallback = { granted, denied -> callback(alreadyGranted + granted, denied) }
        launcher?.launch(toRequest.toTypedArray())
            ?: error("Call PermissionRequestBridge.register(activity) in onCreate first")
    }
}
