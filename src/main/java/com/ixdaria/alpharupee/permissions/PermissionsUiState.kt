package com.ixdaria.alpharupee.permissions

/**
 * UI state for the Permissions screen.
 */
data class PermissionsUiState(
    val permissions: List<PermissionItem> = defaultPermissions,
    val isLoading: Boolean = false,
    val isRequestingPermission: Boolean = false,
    val permissionsGranted: Boolean = false
) {
    /**
     * Check if all required permissions are granted.
     */
    fun areAllRequiredGranted(): Boolean =
        permissions
            .filter { !it.isOptional }
            .all { it.status == PermissionStatus.GRANTED }
    
    /**
     * Check if any permission needs to be requested.
     */
    fun hasUngrantedPermissions(): Boolean =
        permissions.any { it.status != PermissionStatus.GRANTED }
    
    /**
     * Get all Android permissions that need to be requested.
     */
    val androidPermissionsToRequest: List<String>
        get() = permissions
            .filter { it.status != PermissionStatus.GRANTED }
            .flatMap { it.androidPermissions }
            .distinct()
}
