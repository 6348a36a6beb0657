/*
 * Bundles PrefillOptions with expiry, SMS and email sending, verification, signup, redirect and
 * state settings; unannotated snake_case names serve as Gson keys unchanged.
 */
package io.lorlavex.digiboost.models

data class RequestData(
    val prefill_options: PrefillOptions,
    val expiry_minutes: Int,
    val send_sms: Boolean,
    val send_email: Boolean,
    val verify_phone: Boolean,
    val verify_email: Boolean,
    val signup_flow: Boolean,
    val redirect_url: String,
    val state: String
)
