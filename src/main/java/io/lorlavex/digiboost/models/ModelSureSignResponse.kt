/*
 * Holds a Gson-parsed reply whose envelope wraps a SureSignData object, with each field naming its
 * JSON key explicitly.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelSureSignResponse(
    @SerializedName("data")
    val data: SureSignData,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("status_code")
    val statusCode: Int
)
