/*
 * Describes one selectable country; every field is a plain string.
 */
package com.ixdaria.alpharupee.createaccount

data class Country(
    val name: String,
    val code: String,
    val callingCode: String,
    val flagEmoji: String
)
