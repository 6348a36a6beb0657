/*
 * Turns submitted-application events into KYC navigation: only NavigateTo events act, a
 * "DASHBOARD" decision first triggers a dashboard data load, and every NavigateTo decision is then
 * passed to the ApplicationSubmitted child's component.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.application.ApplicationSubmittedEvent
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

import kotlinx.coroutines.flow.FlowCollector

internal class ApplicationSubmittedNavigationCollector(
    private val dashboardViewModel: DashboardViewModel,
    private val kycInstance: KycComponent.Child,
) : FlowCollector<ApplicationSubmittedEvent> {
    override suspend fun emit(event: ApplicationSubmittedEvent) {
        // Other event types are ignored; kycInstance must be the ApplicationSubmitted child, or
        // the cast below throws.
        if (event is ApplicationSubmittedEvent.NavigateTo) {
            if (event.decision == "DASHBOARD") {
                dashboardViewModel.loadDashboardData()
            }
            (kycInstance as KycComponent.Child.ApplicationSubmitted)
                .component
                .onDecision(event.decision)
        }
    }
}
