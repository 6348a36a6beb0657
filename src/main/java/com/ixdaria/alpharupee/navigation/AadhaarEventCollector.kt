/*
 * Turns Aadhaar verification Goto events into a finished call on the current KYC child; any other
 * event is ignored.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import com.ixdaria.alpharupee.verification.AadhaarEvent
import kotlinx.coroutines.flow.FlowCollector

class AadhaarEventCollector(private val kycInstance: KycComponent.Child) : FlowCollector<AadhaarEvent> {
    override suspend fun emit(value: AadhaarEvent) {
        if (value is AadhaarEvent.Goto) {
            // Throws ClassCastException unless the KYC child is AadhaarSuccess when a Goto
            // arrives.
            val child = kycInstance as KycComponent.Child.AadhaarSuccess
            child.component.onFinished()
        }
    }
}
