package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.PlaceSuggestion

/**
 * Search response as kept by the no-GPS fallback: the user's saved places.
 */
class SearchResponse {
    var savedPlaces: List<PlaceSuggestion>? = null
}
