/*
 * Returns the most accurate cached fix from all enabled location providers, converted to the app's
 * Location type, or null. Only last-known fixes are read and no new fix is requested, so the
 * coroutine resumes before the suspend call returns.
 */
package com.ixdaria.alpharupee.location

import android.content.Context
import android.location.LocationManager
import com.ixdaria.alpharupee.AppContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AndroidLocationProvider(
    private val context: Context = AppContext.get()
) : LocationProvider {

    override suspend fun getCurrentLocation(): Location? = suspendCancellableCoroutine { cont ->
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var best: android.location.Location? = null
        // The true argument limits this to enabled providers.
        val providers = locationManager.getProviders(true)
        providers.forEach { provider ->
            val loc = locationManager.getLastKnownLocation(provider)
            // Accuracy is an estimated radius in meters, so smaller wins: a 12 m fix replaces a 30
            // m one, and on a tie the earlier provider is kept.
            if (loc != null && (best == null || loc.accuracy < best!!.accuracy)) {
                best = loc
            }
        }
        // Null when no provider is enabled or none has a cached fix.
        if (best != null) {
            cont.resume(Location(best!!.latitude, best!!.longitude))
        } else {
            // Resume with null if no location is found.
            cont.resume(null)
        }
    }
}
