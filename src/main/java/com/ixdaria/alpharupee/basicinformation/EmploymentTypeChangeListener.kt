/*
 * Lets the view model act as a plain (String) -> Unit callback, passing each employment type value
 * unchanged to onEmploymentTypeChange.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for employment type changes.
 */
internal class EmploymentTypeChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onEmploymentTypeChange(newValue)
    }
}
