package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.SearchResultResponse
import yoda.rearch.models.PickupPoint

/**
 * What the search screen shows: the results of a search and a matched zone pickup point.
 */
object SearchModels {

    /**
     * The results of one search in the field [barType] ("pickup" or "drop") for [searchText];
     * [discoveryState] is the server's answer with its sections of places.
     */
    open class SearchResult(
            val barType: String?,
            val searchText: String?,
            val discoveryState: SearchResultResponse?
    )

    /**
     * A pickup point of a zone: [index] in the zone's pickup point list, which is also its
     * [position] in the zone list on screen.
     */
    class ZoneMatch(val index: Int, val zone: PickupPoint) {
        val position: Int
            get() = index
    }
}
