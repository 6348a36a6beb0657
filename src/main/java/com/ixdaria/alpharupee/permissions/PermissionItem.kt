package com.ixdaria.alpharupee.permissions

import android.Manifest

/**
 * One entry of the Permissions screen: the Android permissions behind it and its current status.
 */
data class PermissionItem(
    val title: String,
    val description: String,
    val androidPermissions: List<String>,
    val isOptional: Boolean,
    val status: PermissionStatus
)

/**
 * The permissions the app's own jobs use. The selfie needs the camera; the PIN code can be typed
 * instead of read from the location, and the OTP typed instead of read from the SMS.
 */
val defaultPermissions: List<PermissionItem> = listOf(
    PermissionItem(
        title = "Camera",
        description = "To take your selfie for identity verification.",
        androidPermissions = listOf(Manifest.permission.CAMERA),
        isOptional = false,
        status = PermissionStatus.REQUIRED
    ),
    PermissionItem(
        title = "Location",
        description = "To fill in your PIN code from where you are.",
        androidPermissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ),
        isOptional = true,
        status = PermissionStatus.OPTIONAL
    ),
    PermissionItem(
        title = "SMS",
        description = "To read the OTP we send you.",
        androidPermissions = listOf(Manifest.permission.RECEIVE_SMS),
        isOptional = true,
        status = PermissionStatus.OPTIONAL
    )
)
