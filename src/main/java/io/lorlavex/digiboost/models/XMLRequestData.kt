/*
 * Payload of ModelXMLRequest, read by Gson from the "xml" key.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

data class XMLRequestData(
    @SerializedName("xml")
    val xml: String
)
