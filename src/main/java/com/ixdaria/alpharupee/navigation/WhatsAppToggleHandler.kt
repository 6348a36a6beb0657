/*
 * Callable object that forwards each WhatsApp toggle value to the create-account view model.
 */
package com.ixdaria.alpharupee.navigation

import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel

class WhatsAppToggleHandler(private val viewModel: CreateAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.onWhatsAppToggle(value)
    }
}
