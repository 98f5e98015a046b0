package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.LocationData

/**
 * The stop being added in the current search, kept while the user moves between the stop list
 * and the drop search. [reset] drops it.
 */
object WayPointSession {
    @JvmStatic
    var pendingStop: LocationData? = null

    @JvmStatic
    fun reset() {
        pendingStop = null
    }
}
