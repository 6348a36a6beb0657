/*
 * Suspends while collecting the view model's Aadhaar events, passing each to an
 * AadhaarEventCollector bound to the given KYC child.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent
import com.ixdaria.alpharupee.verification.AadhaarVerificationViewModel

suspend fun collectAadhaarEvents(
    aadhaarVerificationViewModel: AadhaarVerificationViewModel,
    kycInstance: KycComponent.Child
) {
    aadhaarVerificationViewModel.events.collect(AadhaarEventCollector(kycInstance))
}
