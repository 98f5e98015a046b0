package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.PlaceSuggestion

/**
 * Resolves a search result without coordinates (a place id) to a location.
 */
interface SearchInteractor {
    /** Resolves [place] for the field [type], trying up to [retries] times. */
    fun geocode(place: PlaceSuggestion?, type: String, retries: Int)

    fun requestGeocode(place: PlaceSuggestion?, type: String, retries: Int) = geocode(place, type, retries)
}
