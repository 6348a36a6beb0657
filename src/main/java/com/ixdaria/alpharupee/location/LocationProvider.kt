package com.ixdaria.alpharupee.location

/** Provides location data. */
interface LocationProvider {
    /**
     * Gets the current device location.
     *
     * @return A [Location] object, or null if the location is unavailable.
     */
    suspend fun getCurrentLocation(): Location?
}
