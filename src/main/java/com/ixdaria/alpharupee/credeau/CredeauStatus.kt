/*
 * Sealed set of states for a permission request and background-sync flow, so a `when` over a
 * status must handle every case.
 */
package com.ixdaria.alpharupee.credeau

sealed class CredeauStatus {

    // Permission flow
    data object PermissionsGranted : CredeauStatus()
    /**
     * Holds the names of the permissions that were refused.
     */
    data class PermissionsDenied(val denied: List<String>) : CredeauStatus()
    data object RequestingPermissions : CredeauStatus()

    // Background / sync flow
    data object BatteryOptimizationPrompted : CredeauStatus()
    data object SyncStarted : CredeauStatus()

    // Ended state
    data class Failed(val reason: String) : CredeauStatus()
}
