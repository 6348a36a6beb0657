/*
 * Suspends while collecting the view model's events flow, handing each event to an
 * ApplicationSubmittedNavigationCollector built from the given dashboard view model and KYC child;
 * it returns only when the flow completes or the coroutine is cancelled.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.application.ApplicationSubmittedViewModel
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

internal suspend fun applicationSubmittedNavigationEffect(
    applicationSubmittedViewModel: ApplicationSubmittedViewModel,
    dashboardViewModel: DashboardViewModel,
    kycInstance: KycComponent.Child,
) {
    applicationSubmittedViewModel.events.collect(
        ApplicationSubmittedNavigationCollector(
            dashboardViewModel = dashboardViewModel,
            kycInstance = kycInstance,
        ),
    )
}
