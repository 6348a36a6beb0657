/*
 * Prints every eSign event to standard output, then finishes the ESign KYC child's component only
 * for GotoFundSent; all other events are just logged.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.esign.ESignEvent
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

import kotlinx.coroutines.flow.FlowCollector

internal class ESignNavigationCollector(
    private val kycInstance: KycComponent.Child,
) : FlowCollector<ESignEvent> {
    override suspend fun emit(event: ESignEvent) {
        println("NAV_LOG: Received ESign event: $event")
        // kycInstance must be the ESign child here, or the cast throws.
        if (event is ESignEvent.GotoFundSent) {
            (kycInstance as KycComponent.Child.ESign).component.onFinished()
        }
    }
}
