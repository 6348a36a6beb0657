/*
 * Gson model for the data block of a prefill response; expiry seconds arrive as a nullable String,
 * not a number.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("client_id")
    val clientId: String?,

    @SerializedName("token")
    val token: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("expiry_seconds")
    val expirySecond: String?,

)
