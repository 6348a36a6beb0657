/*
 * Contact details to prefill, nested in RequestData as prefill_options.
 */
package io.lorlavex.digiboost.models

data class PrefillOptions(
    val full_name: String,
    val mobile_number: String,
    val user_email: String
)
