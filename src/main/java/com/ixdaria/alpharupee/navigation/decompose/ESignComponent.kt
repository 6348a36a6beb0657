/*
 * Contract exposing an ESignViewModel together with back, finished and support callbacks.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.esign.ESignViewModel

interface ESignComponent {
    val viewModel: ESignViewModel
    fun onBack()
    fun onFinished()
    fun onSupport()
}
