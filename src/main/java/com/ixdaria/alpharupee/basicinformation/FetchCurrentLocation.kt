/*
 * Gets the current position from AppModule.locationProvider and passes its latitude and longitude
 * to the view model's fetchLocationData.
 */
package com.ixdaria.alpharupee.basicinformation

import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.location.Location

suspend fun fetchCurrentLocation(viewModel: BasicInformationViewModel) {
    val location: Location? = try {
        AppModule.locationProvider.getCurrentLocation()
    } catch (e: Exception) {
        // Location not available
        return
    }

    try {
        // A null location skips the lookup, and exceptions from either step are swallowed.
        location?.let {
            viewModel.fetchLocationData(it.latitude, it.longitude)
        }
    } catch (e: Exception) {
        // Ignore errors
    }
}
