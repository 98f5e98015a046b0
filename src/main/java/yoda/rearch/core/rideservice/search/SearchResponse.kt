package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.SavedPlace

/**
 * Search response as kept by the no-GPS fallback: the user's saved places.
 */
class SearchResponse {
    var savedPlaces: List<SavedPlace>? = null
}
