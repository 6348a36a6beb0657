/*
 * Shows each PermissionItem with a coloured status, plus a Submit button. While any permission is
 * ungranted, an Allow access button calls the view model's onAllowAccess. When
 * state.permissionsGranted turns true and both a controller and account info are given, the screen
 * starts the controller's flow with the account's details. It keeps the last status reported back
 * in local state. Only a Failed status is displayed, as its reason text.
 */
package com.ixdaria.alpharupee.permissions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.credeau.CredeauSdkController
import com.ixdaria.alpharupee.credeau.CredeauStatus
import com.ixdaria.alpharupee.otpverification.AccountInfo

/**
 * Lists each permission with its status. Allow access asks the system for the ungranted ones;
 * once the required ones are granted, the device sync starts for the signed-in account when a
 * controller is handed.
 */
@Composable
fun PermissionsScreen(
    state: PermissionsUiState,
    onBackClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier,
    permissionsViewModel: PermissionsViewModel,
    controller: CredeauSdkController?,
    accountInfo: AccountInfo?,
) {
    // syncStatus lives only in this composition, so it is null again when the screen leaves and
    // returns.
    var syncStatus by remember { mutableStateOf<CredeauStatus?>(null) }
    // Keyed on permissionsGranted, the effect reruns only when that flag changes. A new controller
    // or account alone does not restart it.
    LaunchedEffect(state.permissionsGranted) {
        if (state.permissionsGranted && controller != null && accountInfo != null) {
            // The first argument falls back to displayMobile when the account has no userName.
            controller.startSdkFlow(
                accountInfo.userName ?: accountInfo.displayMobile,
                accountInfo.displayFullName,
                accountInfo.displayMobile,
                accountInfo.displayEmail,
            ) { syncStatus = it }
        }
    }

    ScreenFrame("App permissions", null, onBackClick, onSupportClick, modifier, supportLabel = "Support") {
        state.permissions.forEach { item ->
            Row(Modifier.semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Optional items get " (optional)" after their title.
                    Text(item.title + if (item.isOptional) " (optional)" else "", fontWeight = FontWeight.SemiBold)
                    Text(item.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The enum name is shown as is, e.g. "REQUIRED": primary colour when granted,
                // muted when optional, error when required.
                Text(
                    item.status.name,
                    color = when (item.status) {
                        PermissionStatus.GRANTED -> MaterialTheme.colorScheme.primary
                        PermissionStatus.OPTIONAL -> MaterialTheme.colorScheme.onSurfaceVariant
                        PermissionStatus.REQUIRED -> MaterialTheme.colorScheme.error
                    },
                )
            }
        }
        (syncStatus as? CredeauStatus.Failed)?.let {
            Text(it.reason, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // One spinner covers both a general load and a pending system request.
        if (state.isLoading || state.isRequestingPermission) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        }
        if (state.hasUngrantedPermissions()) {
            // Disabled while a request is out, so a second tap cannot launch another request.
            OutlinedButton(
                onClick = { permissionsViewModel.onAllowAccess() },
                enabled = !state.isRequestingPermission,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Allow access") }
        }
        // Submit is enabled whatever the statuses are.
        Button(onClick = onSubmitClick, modifier = Modifier.fillMaxWidth()) { Text("Submit") }
    }
}
