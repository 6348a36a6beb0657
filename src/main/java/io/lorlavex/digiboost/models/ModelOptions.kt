/*
 * Holds the Gson-parsed reply carrying a client's configuration: an envelope of message, message
 * code, status code and success flag that wraps a Data object of settings. The annotations map
 * snake_case JSON keys onto camelCase properties.
 */
package io.lorlavex.digiboost.models

import com.google.gson.annotations.SerializedName

/**
 * The fields data, message and success carry no annotation, so their JSON keys must match these
 * property names exactly.
 */
data class ModelOptions(
    val data: Data,
    val message: String,
    @SerializedName("message_code") val messageCode: String,
    @SerializedName("status_code")  val statusCode: Int,
    val success: Boolean
) {
    data class Data(
        @SerializedName("aadhaar_xml") val aadhaarXml: Boolean,
        @SerializedName("allow_selection")   val allowSelection: Boolean,
        @SerializedName("client_id") val clientId: String,
        @SerializedName("email") val email: String,
        @SerializedName("logo_url")   val logoUrl: String,
        @SerializedName("max_retry_count")     val maxRetryCount: Int,
        @SerializedName("mobile") val mobile: String,
        @SerializedName("name") val name: String,
        @SerializedName("redirect_url")  val redirectUrl: String,
        @SerializedName("skip_main_screen")     val skipMainScreen: Boolean,
        @SerializedName("verify_email")  val verifyEmail: Boolean,
        @SerializedName("verify_phone")    val verifyPhone: Boolean,
        @SerializedName("voice_assistant")      val voiceAssistant: Boolean,
        @SerializedName("voice_assistant_lang")  val voiceAssistantLang: String
    )
}
