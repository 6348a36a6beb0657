/*
 * A sealed result for async work. Loading carries nothing, Success carries data, and Error carries
 * an optional message, an optional JSON payload and optional partial data.
 */
package io.lorlavex.digiboost.utils

import org.json.JSONObject

sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null,
    val responseJson : JSONObject? = null
) {

    class Loading<T> : Resource<T>()

    class Success<T>(data: T) : Resource<T>(data = data)

    class Error<T>(message: String? = null, jsonResponse : JSONObject? = null, data: T? = null) : Resource<T>(data = data, message = message,
        responseJson = jsonResponse)
}
