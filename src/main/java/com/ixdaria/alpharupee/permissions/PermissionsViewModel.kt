package com.ixdaria.alpharupee.permissions

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for the Permissions screen.
 * 
 * Permission checks and requests are delegated to PermissionHandler.
 */
class PermissionsViewModel : ViewModel() {
    
    // Platform-specific permission handler (injected via setter)
    private lateinit var permissionHandler: PermissionHandler
    
    // Internal state
    private val _uiState = MutableStateFlow(PermissionsUiState())
    
    // Public read-only state flow
    val uiState: StateFlow<PermissionsUiState> = _uiState.asStateFlow()
    
    /**
     * Set the platform-specific permission handler.
     * Must be called before using permission-related actions.
     */
    fun setPermissionHandler(handler: PermissionHandler) {
        // The sync runs immediately, so statuses match the system as soon as a handler is
        // attached. Any permission action before this call throws, because the lateinit field is
        // unset.
        this.permissionHandler = handler
        syncPermissionsStatus()
    }
    
    /**
     * Sync the current status of all permissions with the system.
     * Items whose permissions are all granted become GRANTED; others are left unchanged.
     */
    private fun syncPermissionsStatus() {
        val currentState = _uiState.value
        val updatedPermissions = currentState.permissions.map { item ->
            if (item.androidPermissions.isEmpty()) {
                // No Android permission needed - always granted
                item.copy(status = PermissionStatus.GRANTED)
            } else {
                val results = permissionHandler.checkPermissions(item.androidPermissions)
                // An empty results map counts as all granted, since all() on no values is true.
                val allGranted = results.values.all { it == true }
                if (allGranted) {
                    item.copy(status = PermissionStatus.GRANTED)
                } else {
                    // The sync only ever upgrades to GRANTED and never downgrades a status.
                    item
                }
            }
        }
        _uiState.value = currentState.copy(permissions = updatedPermissions)
    }
    
    /**
     * Handle the allow-access action.
     * Requests all ungranted permissions from the system.
     */
    fun onAllowAccess() {
        val currentState = _uiState.value
        val permissionsToRequest = currentState.androidPermissionsToRequest
        
        // The list is empty only when every item with Android permissions is already GRANTED.
        // Items without Android permissions are marked GRANTED here too.
        if (permissionsToRequest.isEmpty()) {
            // No permissions to request, mark every item as granted
            _uiState.value = currentState.copy(
                permissions = currentState.permissions.map { item ->
                    item.copy(status = PermissionStatus.GRANTED)
                },
                permissionsGranted = true
            )
            return
        }
        
        _uiState.value = currentState.copy(isRequestingPermission = true)
        
        // Results are applied before the check, so areAllRequiredGranted() sees the new statuses.
        permissionHandler.requestPermissions(permissionsToRequest) { results ->
            onPermissionsResult(results)
            
            // Check if all required permissions are now granted
            if (_uiState.value.areAllRequiredGranted()) {
                // permissionsGranted is the navigation trigger that resetNavigation() clears.
                _uiState.value = _uiState.value.copy(permissionsGranted = true)
            }
        }
    }
    
    /**
     * Handle permission request results from the system.
     * Updates the status of each permission item based on results.
     */
    fun onPermissionsResult(results: Map<String, Boolean>) {
        val currentState = _uiState.value
        
        val updatedPermissions = currentState.permissions.map { item ->
            if (item.androidPermissions.isEmpty()) {
                // No Android permission needed - always granted
                return@map item.copy(status = PermissionStatus.GRANTED)
            }
            
            val allGranted = item.androidPermissions.all { permission ->
                results[permission] ?: permissionHandler.checkPermission(permission)
            }
            
            // The order matters: a granted optional item becomes GRANTED, not OPTIONAL.
            val newStatus = when {
                allGranted -> PermissionStatus.GRANTED
                item.isOptional -> PermissionStatus.OPTIONAL
                else -> PermissionStatus.REQUIRED
            }
            
            item.copy(status = newStatus)
        }
        
        _uiState.value = _uiState.value.copy(
            permissions = updatedPermissions,
            isRequestingPermission = false
        )
    }
    
    /**
     * Mark permission request as in progress.
     */
    fun setRequestingPermission(requesting: Boolean) {
        _uiState.value = _uiState.value.copy(isRequestingPermission = requesting)
    }
    
    /**
     * Reset permissions to initial state.
     */
    fun resetPermissions() {
        // This restores default statuses without re-checking the system.
        _uiState.value = _uiState.value.copy(
            permissions = defaultPermissions,
            isRequestingPermission = false,
            permissionsGranted = false
        )
    }

    /**
     * Skip permissions for now; this does not count as granted.
     */
    fun onSkipForNow() {
        _uiState.value = _uiState.value.copy(permissionsGranted = false)
    }

    /**
     * Reset the navigation flag.
     */
    fun resetNavigation() {
        _uiState.value = _uiState.value.copy(permissionsGranted = false)
    }
}
