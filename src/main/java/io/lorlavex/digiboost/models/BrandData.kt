/*
 * Gson model for a brand's name and image URL, either of which may be null.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class BrandData(
    @SerializedName("brand_image_url")
    val brandImageUrl: String?,

    @SerializedName("brand_name")
    val brandName: String?
)
