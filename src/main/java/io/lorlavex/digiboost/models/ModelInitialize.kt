/*
 * Gson maps an initialization response onto these classes; message alone is nullable, and Data
 * carries a token and an environment.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelInitialize(
    val data: Data,
    val success: Boolean,
    val message:String?,

    @SerializedName("status_code") val statusCode: Int,
    @SerializedName("message_code")val messageCode: String
) {
    data class Data(
        val token: String,
        val environment: String,
    )
}
