/*
 * Names three selectable environments: SANDBOX, PRODUCTION and UAT, with no settings attached.
 */
package com.ixdaria.alpharupee.verification

enum class DigiLockerEnvironment {
    SANDBOX,
    PRODUCTION,
    UAT
}
