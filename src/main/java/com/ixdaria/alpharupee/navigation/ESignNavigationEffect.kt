/*
 * Suspends collecting the ESign child's view-model events into an ESignNavigationCollector until
 * the flow ends or is cancelled; kycInstance must be the ESign child.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent

internal suspend fun eSignNavigationEffect(kycInstance: KycComponent.Child) {
    (kycInstance as KycComponent.Child.ESign).component.viewModel.events.collect(
        ESignNavigationCollector(kycInstance = kycInstance),
    )
}
