package com.ixdaria.alpharupee.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Checks permissions with the system and requests them through the launcher the activity
 * registers (RequestMultiplePermissions); the activity hands each result to [handleResult].
 */
class PermissionHandler {
    private lateinit var context: Context
    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var onResult: ((Map<String, Boolean>) -> Unit)? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun setLauncher(launcher: ActivityResultLauncher<Array<String>>) {
        this.launcher = launcher
    }

    fun checkPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun checkPermissions(permissions: List<String>): Map<String, Boolean> =
        permissions.associateWith { checkPermission(it) }

    fun requestPermissions(permissions: List<String>, onResult: (Map<String, Boolean>) -> Unit) {
        this.onResult = onResult
        launcher?.launch(permissions.toTypedArray())
    }

    /** Passes the system's answer to the pending request, once. */
    fun handleResult(results: Map<String, Boolean>) {
        val callback = onResult
        onResult = null
        callback?.invoke(results)
    }
}
