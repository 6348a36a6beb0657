/*
 * Callable object that forwards each selected Country to the create-account view model wherever a
 * (Country) -> Unit callback is expected.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.createaccount.Country
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel

class CountrySelectedHandler(private val viewModel: CreateAccountViewModel) : (Country) -> Unit {
    override fun invoke(value: Country) {
        viewModel.onCountrySelected(value)
    }
}
