/*
 * Declares the single callback reporting an OTP request with mobile and country.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.createaccount.Country

interface CreateAccountComponent {
    fun onOtpRequested(mobile: String, country: Country)
}
