/*
 * Wraps the view model as a (String) -> Unit callback, passing each value unchanged to
 * onLoanPurposeChange.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for loan purpose changes.
 */
internal class LoanPurposeChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onLoanPurposeChange(newValue)
    }
}
