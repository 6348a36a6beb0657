/*
 * Gson maps the footprint endpoint's JSON envelope onto these classes, renaming snake_case keys
 * through SerializedName.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

/**
 * Response model for the footprint endpoint.
 */
data class ModelFootprintResponse(
    val data: Data,
    val message: String,
    @SerializedName("message_code")
    val messageCode: String,
    @SerializedName("status_code")
    val statusCode: Int,
    val success: Boolean
) {
    /**
     * All parameters have defaults, so Kotlin gives Data a no-arg constructor; Gson uses it,
     * leaving success true when the key is absent.
     */
    data class Data(
        val success: Boolean = true
    )
}
