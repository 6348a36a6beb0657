/*
 * Turns selfie Goto events into a finished call on the current KYC child; any other event is
 * ignored.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import com.ixdaria.alpharupee.selfie.SelfieEvent
import kotlinx.coroutines.flow.FlowCollector

class SelfieEventCollector(private val kycInstance: KycComponent.Child) : FlowCollector<SelfieEvent> {
    override suspend fun emit(event: SelfieEvent) {
        if (event is SelfieEvent.Goto) {
            // Throws ClassCastException unless the KYC child is Selfie when a Goto arrives.
            val child = kycInstance as KycComponent.Child.Selfie
            child.component.onFinished()
        }
    }
}
