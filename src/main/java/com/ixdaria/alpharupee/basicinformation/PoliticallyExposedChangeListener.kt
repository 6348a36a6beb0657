/*
 * Wraps the view model as a (String) -> Unit callback, passing each value unchanged to
 * onPoliticallyExposedChange, even though the value is a String.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for politically exposed changes.
 */
internal class PoliticallyExposedChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onPoliticallyExposedChange(newValue)
    }
}
