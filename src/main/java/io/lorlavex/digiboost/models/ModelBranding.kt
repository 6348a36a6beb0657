/*
 * Branding response envelope: BrandData under data, plus message, success flag, and status and
 * message codes.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelBranding(
    val data: BrandData,
    val message: String?,
    val success: Boolean?,
    @SerializedName("status_code")
    val statusCode: Int?,
    @SerializedName("message_code")
    val messageCode: String?
)
