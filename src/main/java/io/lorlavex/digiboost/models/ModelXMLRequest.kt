/*
 * Gson fills this response envelope from JSON, where "data" holds an XMLRequestData wrapping an
 * XML string, beside status fields.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelXMLRequest(
    @SerializedName("data")
    val data: XMLRequestData,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("status_code")
    val statusCode: Int
)
