/*
 * Request wrapper that Gson serializes as a JSON object with one key, data.
 */
package io.lorlavex.digiboost.models

data class MainRequest (
    val data : RequestData
)
