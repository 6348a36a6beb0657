package io.lorlavex.digiboost.models

/**
 * Request body for the footprint endpoint, carrying only the event name.
 */
data class ModelFootprintRequest(
    val event: String
)
