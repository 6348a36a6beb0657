/*
 * Contract exposing a PanVerificationViewModel with finished, back and support callbacks that take
 * no arguments.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.verification.PanVerificationViewModel

interface PanComponent {
    val viewModel: PanVerificationViewModel
    fun onFinished()
    fun onBack()
    fun onSupport()
}
