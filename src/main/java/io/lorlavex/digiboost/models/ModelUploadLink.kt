/*
 * Gson fills this response envelope from JSON, with the LinkDetails payload under "data" and
 * status fields beside it.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelUploadLink(
    @SerializedName("data")
    val data: LinkDetails,
    @SerializedName("status_code")
    val statusCode: Int,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean,

    )
