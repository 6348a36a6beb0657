/*
 * Picks the screen that replaces the top of the stack after the splash, based on stored session
 * data. A missing mobile leads to Auth and an incomplete permissions step leads to Permissions. A
 * full session leads to Dashboard, with KYC at the PAN stage pushed on top when the application
 * fetch succeeds empty.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.core.AppStage

internal suspend fun checkSessionOnStart(root: DefaultRootComponent) {
    val mobile = root.sessionStore.mobile()
    println("ROOT_NAV: Splash complete. Mobile from store: $mobile")

    if (mobile.isNullOrBlank()) {
        println("ROOT_NAV: No session found. Navigating to AUTH.")
        // dropLast(1) swaps only the top entry and keeps the lower ones, so a one-entry stack
        // becomes just [Auth].
        root.navigation.navigate({ it.dropLast(1) + RootComponent.Config.Auth }, { _, _ -> })
    } else {
        val permissionsCompletedFlag = root.sessionStore.permissionsCompleted()
        val osPermissionsGranted = root.requiredPermissionsGranted()
        println("ROOT_NAV: permissionsCompletedFlag=$permissionsCompletedFlag, osPermissionsGranted=$osPermissionsGranted")
        if (permissionsCompletedFlag && osPermissionsGranted) {
            println("ROOT_NAV: Session exists. Checking application status.")
            val result = root.appRepository.fetchOwnedApplication()
            // A failed fetch is not taken for "no application": only a successful empty answer
            // leads to KYC, and a failure stays on Dashboard.
            val app = result.getOrNull()

            // Dashboard goes in before any KYC push so that KYC sits above it, giving [Dashboard,
            // Kyc(PAN)].
            root.navigation.navigate({ it.dropLast(1) + RootComponent.Config.Dashboard }, { _, _ -> })
            if (result.isSuccess && app == null) {
                println("ROOT_NAV: No application found. Pushing KYC.")
                root.navigation.navigate({ it + RootComponent.Config.Kyc(AppStage.PAN) }, { _, _ -> })
            } else {
                println("ROOT_NAV: Application exists. Staying on Dashboard.")
            }
        } else {
            println("ROOT_NAV: Session exists but permissions step incomplete. Navigating to PERMISSIONS.")
            root.navigation.navigate({ it.dropLast(1) + RootComponent.Config.Permissions }, { _, _ -> })
        }
    }
}
