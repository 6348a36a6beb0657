/*
 * Wraps the view model as a (String) -> Unit callback, passing each value unchanged to
 * onIncomeModeChange.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for income mode changes.
 */
internal class IncomeModeChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onIncomeModeChange(newValue)
    }
}
