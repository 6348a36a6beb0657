/*
 * Hands the mobile number and selected country from the create-account screen to a parent-supplied
 * lambda, which decides what requesting an OTP does.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.createaccount.Country

class DefaultCreateAccountComponent(
    componentContext: ComponentContext,
    private val onOtpRequestedLambda: (String, Country) -> Unit,
) : CreateAccountComponent, ComponentContext by componentContext {

    override fun onOtpRequested(mobile: String, country: Country) = onOtpRequestedLambda(mobile, country)
}
