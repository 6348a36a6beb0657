/*
 * A serializable set of DigiLocker request options with defaults: a ten-minute expiry, every send,
 * verify, skip and signup flag off, and a fixed redirect URL.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiLockerConfig(
    val expiry_minutes: Int = 10,
    val send_sms: Boolean = false,
    val send_email: Boolean = false,
    val verify_phone: Boolean = false,
    val verify_email: Boolean = false,
    val redirect_url: String = "https://console.lorlavex.app/product/console/api/digilocker",
    val skip_main_screen: Boolean = false,
    val signup_flow: Boolean = false
)
