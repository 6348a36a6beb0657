/*
 * Prefill response envelope wrapping Data; unlike ModelBranding, success, statusCode and
 * messageCode are declared non-null.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelControllingOptions(
    val data: Data,
    val success: Boolean,
    val message: String?,
    @SerializedName("status_code")
    val statusCode: Int,
    @SerializedName("message_code")
    val messageCode: String
)
