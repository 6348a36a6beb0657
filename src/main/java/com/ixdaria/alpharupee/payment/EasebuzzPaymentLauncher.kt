package com.ixdaria.alpharupee.payment

/**
 * Platform-specific payment launcher for Easebuzz.
 *
 * Android  → implemented by AndroidEasebuzzLauncher (uses PWECheckoutActivity SDK UI)
 */
interface EasebuzzPaymentLauncher {
    /**
     * Launches the payment flow.
     *
     * @param accessKey The Easebuzz access key obtained from the InitiateLink API.
     * @param payMode   Either "test" (for sandbox) or "production".
     * @param onResult  Called with the result once the payment flow completes/cancels.
     */
    fun launchPayment(
        accessKey: String,
        payMode: String,
        onResult: (EasebuzzResult) -> Unit
    )
}
