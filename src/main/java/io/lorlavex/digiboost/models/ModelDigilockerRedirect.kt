/*
 * Gson maps a JSON response envelope onto these classes; its status fields wrap a nested Data
 * holding one URL.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelDigilockerRedirect(
    val data: Data,
    val message: String,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("status_code")
    val statusCode: Int,
    val success: Boolean
) {
    data class Data(
        val url: String
    )
}
