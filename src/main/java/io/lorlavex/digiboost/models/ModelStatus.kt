/*
 * Holds a Gson-parsed status reply: the same kind of envelope, wrapping a Data object with
 * completion, failure, error-count and Aadhaar-link values.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelStatus(
    val data: Data,
    val message: String,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("status_code")
    val statusCode: Int,
    val success: Boolean
) {
    data class Data(
        @SerializedName("aadhaar_linked")
        val aadhaarLinked: Boolean,
        val completed: Boolean,
        @SerializedName("error_count")
        val errorCount: Int,
        val failed: Boolean,
        val status: String
    )
}
