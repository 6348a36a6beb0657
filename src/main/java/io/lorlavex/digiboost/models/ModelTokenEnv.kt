/*
 * Carries a token and an env string, either of which may be null.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class ModelTokenEnv(
    @SerializedName("token") val token:String?,
    @SerializedName("env")   val env:String?
)
