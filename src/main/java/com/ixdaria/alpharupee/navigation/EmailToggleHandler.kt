/*
 * Callable object that forwards each email toggle value to the create-account view model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel

class EmailToggleHandler(private val viewModel: CreateAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.onEmailToggle(value)
    }
}
