/*
 * Callable object that forwards each phone-call toggle value to the create-account view model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel

class PhoneCallToggleHandler(private val viewModel: CreateAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.onPhoneCallToggle(value)
    }
}
