/*
 * Wraps the view model as a (String) -> Unit callback, passing the raw string to
 * onMonthlyIncomeChange without parsing it.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for monthly income changes.
 */
internal class MonthlyIncomeChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onMonthlyIncomeChange(newValue)
    }
}
