/*
 * Suspends while collecting selfie verification events, passing each to a SelfieEventCollector
 * bound to the given KYC child.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import com.ixdaria.alpharupee.selfie.SelfieVerificationViewModel

suspend fun collectSelfieEvents(
    selfieVerificationViewModel: SelfieVerificationViewModel,
    kycInstance: KycComponent.Child
) {
    selfieVerificationViewModel.events.collect(SelfieEventCollector(kycInstance))
}
