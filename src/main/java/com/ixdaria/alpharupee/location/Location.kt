package com.ixdaria.alpharupee.location

/** A device position in degrees. */
data class Location(
    val latitude: Double,
    val longitude: Double
)
