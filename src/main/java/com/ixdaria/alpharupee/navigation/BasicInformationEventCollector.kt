/*
 * Turns basic-information Goto events into a finished call on the current KYC child; any other
 * event is ignored.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.basicinformation.BasicInformationEvent
import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import kotlinx.coroutines.flow.FlowCollector

class BasicInformationEventCollector(private val kycInstance: KycComponent.Child) : FlowCollector<BasicInformationEvent> {
    override suspend fun emit(value: BasicInformationEvent) {
        if (value is BasicInformationEvent.Goto) {
            // Throws ClassCastException unless the KYC child is BasicInfo when a Goto arrives.
            val child = kycInstance as KycComponent.Child.BasicInfo
            child.component.onFinished()
        }
    }
}
