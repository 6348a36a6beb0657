/*
 * A (String) -> Unit callback that passes each full name value to onFullNameChange.
 */
package com.ixdaria.alpharupee.basicinformation

internal class FullNameChangeListener(private val viewModel: BasicInformationViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onFullNameChange(value)
    }
}
