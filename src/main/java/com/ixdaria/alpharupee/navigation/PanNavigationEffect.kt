/*
 * Suspends collecting the Pan child's view-model events into a PanNavigationCollector that shares
 * the same child; the cast requires kycInstance to be the Pan child.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.navigation.decompose.KycComponent

internal suspend fun panNavigationEffect(kycInstance: KycComponent.Child) {
    (kycInstance as KycComponent.Child.Pan).component.viewModel.events.collect(
        PanNavigationCollector(kycInstance = kycInstance),
    )
}
