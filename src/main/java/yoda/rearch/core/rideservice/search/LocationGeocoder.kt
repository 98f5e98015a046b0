package yoda.rearch.core.rideservice.search

import android.location.Geocoder
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion
import java.io.IOException

/**
 * [SearchInteractor] of one search field ([type], "pickup" or "drop"): looks the place's address
 * up with the [Geocoder] and hands the location, or the failure, to the [callback].
 */
class LocationGeocoder(
        private val type: String,
        private val geocoder: Geocoder,
        private val appComponent: AppComponent?,
        private val callback: Callback
) : SearchInteractor {

    interface Callback {
        fun onGeocoded(location: LocationData)
        fun onFailure(message: String?)
    }

    override fun geocode(place: PlaceSuggestion?, type: String, retries: Int) {
        val query = place?.fullAddress ?: place?.address
        if (place == null || query.isNullOrEmpty()) {
            callback.onFailure("$type: no address")
            return
        }
        var attempt = 0
        while (attempt < retries.coerceAtLeast(1)) {
            attempt++
            try {
                val results = geocoder.getFromLocationName(query, 1)
                if (!results.isNullOrEmpty()) {
                    val latLng = LatLng(results[0].latitude, results[0].longitude)
                    val location = LocationData(place.address, latLng, place.name, false)
                    location.mPlaceId = place.placeId
                    callback.onGeocoded(location)
                    return
                }
            } catch (e: IOException) {
                // tried again below, up to the given number of times
            } catch (e: IllegalArgumentException) {
                break
            }
        }
        callback.onFailure("$type: no location for the place")
    }
}
