/*
 * Gson fills this response envelope from JSON, pairing an UploadSignData payload with status code,
 * message and success flag.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelUploadSign(
    @SerializedName("data")
    val data: UploadSignData,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("status_code")
    val statusCode: Int
)
