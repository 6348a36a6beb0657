package com.ixdaria.alpharupee.permissions

/**
 * GRANTED once the system grants every Android permission of an item; a denied item is OPTIONAL
 * or REQUIRED as the item says.
 */
enum class PermissionStatus {
    GRANTED,
    OPTIONAL,
    REQUIRED
}
