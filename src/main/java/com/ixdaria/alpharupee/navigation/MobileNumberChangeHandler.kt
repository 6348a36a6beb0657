/*
 * Callable object that forwards each mobile number change, unmodified, to the create-account view
 * model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel

class MobileNumberChangeHandler(private val viewModel: CreateAccountViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onMobileNumberChange(value)
    }
}
