/*
 * Suspends while collecting the basic-information view model's events, passing each to a
 * BasicInformationEventCollector bound to the given KYC child.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.basicinformation.BasicInformationViewModel
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

suspend fun collectBasicInformationEvents(
    basicInformationViewModel: BasicInformationViewModel,
    kycInstance: KycComponent.Child
) {
    basicInformationViewModel.events.collect(BasicInformationEventCollector(kycInstance))
}
