/*
 * Finishes the Pan KYC child's component whenever a PanEvent.Goto arrives and ignores every other
 * Pan event; kycInstance must be the Pan child, or the cast throws.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import com.ixdaria.alpharupee.verification.PanEvent

import kotlinx.coroutines.flow.FlowCollector

internal class PanNavigationCollector(
    private val kycInstance: KycComponent.Child,
) : FlowCollector<PanEvent> {
    override suspend fun emit(event: PanEvent) {
        if (event is PanEvent.Goto) {
            (kycInstance as KycComponent.Child.Pan).component.onFinished()
        }
    }
}
