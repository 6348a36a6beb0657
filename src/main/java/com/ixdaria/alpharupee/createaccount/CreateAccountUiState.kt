/*
 * Holds the create-account screen's form values, contact-preference toggles, loading and error
 * state, OTP button enablement and block countdown.
 */
package com.ixdaria.alpharupee.createaccount

/**
 * The default country is the first entry whose code is "IN"; `first` throws NoSuchElementException
 * if that list has none.
 */
data class CreateAccountUiState(
    val mobileNumber: String = "",
    val selectedCountry: Country = getDefaultCountries().first { it.code == "IN" },
    val whatsappEnabled: Boolean = true,
    val emailEnabled: Boolean = true,
    val phoneCallEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isGetOtpEnabled: Boolean = false,
    val isBlocked: Boolean = false,
    val blockRemainingSeconds: Long = 0L
)
