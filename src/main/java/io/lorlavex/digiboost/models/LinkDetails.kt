/*
 * Gson model for an upload link: whether the upload is done, the target URL, and a map of string
 * fields.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class LinkDetails(
    @SerializedName("is_uploaded")
    val isUploaded: Boolean,
    @SerializedName("url")
    val url: String,
    @SerializedName("fields")
    val fields: HashMap<String, String>,
)
