/*
 * Builds the JSONObject payloads the app hands back, keyed by a status code. getJsonResponse and
 * getSuccessResponse look the code up in Util.responseMap to get the error tag and the default
 * text. apiError turns a failed Retrofit response into the same status_code/data/error/message
 * shape, and falls back to getJsonResponse when the error body cannot be parsed. Each builder logs
 * its result through Timber before returning it.
 */
package io.lorlavex.digiboost.utils

import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber

fun getJsonResponse(statusCode: Int, message:String? = null) : JSONObject{
    val map = Util.responseMap
    val jsonObject = JSONObject()
    jsonObject.put("status_code", statusCode)
    jsonObject.put("data", "")
    // For a code missing from the map, put with a null value drops the key, so the object then has
    // no error field at all.
    jsonObject.put("error", map[statusCode]?.first)
    // A caller's message wins. A null or empty message falls back to the map's text, so
    // getJsonResponse(422) gives message "Wrong OTP".
    if(!message.isNullOrEmpty()) {
        jsonObject.put("message", message)
    }else{
        jsonObject.put("message", map[statusCode]?.second)
    }
    Timber.tag("Response error").e(jsonObject.toString())
    return jsonObject
}

fun getSuccessResponse(statusCode: Int, clientId: String? = null): JSONObject {
    val map = Util.responseMap
    val jsonObject = JSONObject()
    jsonObject.put("status_code", statusCode)
    jsonObject.put("error", map[statusCode]?.first)

    val clientObject = JSONObject()
    if(!clientId.isNullOrEmpty()) {
        clientObject.put("client_id", clientId)
    }else{
        // With no client id, the map's text fills client_id, so getSuccessResponse(200) yields
        // data {"client_id":"successfully shared the document"}.
        clientObject.put("client_id", map[statusCode]?.second)
    }

    jsonObject.put("data", clientObject)
    Timber.tag("Response error").e(jsonObject.toString())
    return jsonObject
}

fun apiError(response: Response<*>) : JSONObject {
    // A 404 is answered locally without reading the error body, using the same tag and text as the
    // map's 404 entry.
    val finalJsonObject : JSONObject = if (response.code() == 404) {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("status_code", 404)
        jsonObject.put("data", "")
        jsonObject.put("error", Constants.NOT_FOUND)
        jsonObject.put("message", "The requested URL not found.")
        jsonObject
    } else {
        try {
            val jsonObject: JSONObject = JSONObject()
            // The body stream can be read only once. Text that is not JSON throws JSONException
            // here, which the catch below turns into the map-based fallback.
            val errorJson: JSONObject = JSONObject(response.errorBody()!!.string())
            Timber.e(errorJson.toString())
            val data = if (errorJson.has("data")) errorJson.optJSONObject("data") else null
            val errorObject = if (errorJson.has("error")) errorJson.optJSONObject("error") else null
            val errorMessage: String? = if (errorObject != null) {
                // getString throws JSONException when the nested error object has no "error"
                // string, which also sends the whole response to the fallback.
                errorObject.getString("error").also {
                    ("Error: $it").also { message ->
                       Timber.tag( "ErrorResponse").e(message)
                    }
                }
            } else {
                null
            }
            val statusCode = response.code()
            val success = if (errorJson.has("success")) errorJson.optBoolean("success") else null
            val message = if (errorJson.has("message")) errorJson.optString("message") else null
            val messageCode = if (errorJson.has("message_code")) errorJson.optString("message_code") else null
            jsonObject.put("status_code", statusCode)
            // data is written in its string form, so an absent data object becomes the text
            // "null", not JSON null.
            jsonObject.put("data", "$data")
            // A null error, message or success value removes that key, so these fields appear only
            // when the server sent them.
            jsonObject.put("error", errorMessage)
            jsonObject.put("message", message)
            jsonObject.put("success", success)
            Timber.e("Data: $data, Status Code: $statusCode, Success: $success, Message: $message, Message Code: $messageCode")
            jsonObject
        } catch (e: JSONException) {
            // The fallback uses the map for the status code. For example, a 500 with an HTML body
            // becomes error INT_SERVER_ERROR with message "Internal server error occurred".
            getJsonResponse(response.code())
        }
    }

    Log.e("ErrorResponse", finalJsonObject.toString() )
    Timber.tag("API error").e(finalJsonObject.toString())
    return finalJsonObject
}
