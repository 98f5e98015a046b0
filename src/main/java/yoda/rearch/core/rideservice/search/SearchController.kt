package yoda.rearch.core.rideservice.search

import com.google.android.m4b.maps.model.LatLng
import yoda.rearch.models.ZoneConfig
import yoda.rearch.models.ZoneResponse

/**
 * The zones the search has met (one per serviceability answer), the selected zone and the query
 * typed in the zone list. [release] drops them all when the screen goes.
 */
open class SearchController {
    private val zoneResponses = ArrayList<ZoneResponse>()
    private var selectedZone: ZoneResponse? = null
    private var selectedZoneId: String = ""
    private var zoneQuery: String = ""
    private var callbacks: MutableList<Runnable> = ArrayList()

    /** The zones of the known answers. */
    val zones: List<ZoneConfig>
        @JvmName("zoneList") get() = zoneResponses.mapNotNull { it.zone }

    fun zones(): List<ZoneConfig> = zones
    fun getZones(): List<ZoneConfig> = zones

    fun contains(response: ZoneResponse?): Boolean = response != null && zoneResponses.contains(response)

    fun add(response: ZoneResponse?) {
        if (response != null) {
            zoneResponses.add(response)
        }
    }

    /** The answer of the zone in focus: kept and selected. */
    fun setZoneResponse(response: ZoneResponse) {
        if (!contains(response)) {
            add(response)
        }
        selectedZone = response
    }

    fun getSelectedZone(): ZoneResponse? = selectedZone

    /** Selects the zone one of whose pickup points has [pointId]. */
    fun selectZone(pointId: String?) {
        selectedZoneId = pointId ?: ""
        selectedZone = zoneResponses.firstOrNull { response ->
            response.zone?.pickupPoints?.any { it.id == pointId } == true
        } ?: selectedZone
    }

    fun setSelectedZoneId(zoneId: String) {
        selectedZoneId = zoneId
        if (zoneId.isEmpty()) {
            selectedZone = null
        }
    }

    fun getSelectedZoneId(): String = selectedZoneId

    fun clearZone() {
        selectedZone = null
        selectedZoneId = ""
    }

    fun setZoneQuery(query: String) {
        zoneQuery = query
    }

    fun getZoneQuery(): String = zoneQuery

    /** The pickup points of the selected zone, else of all known zones. */
    fun latLngs(): List<LatLng> {
        val zone = selectedZone?.zone
        val points = if (zone != null) zone.pickupPoints.orEmpty() else zones.flatMap { it.pickupPoints.orEmpty() }
        return ArrayList(points.map { LatLng(it.lat, it.lng) })
    }

    fun addCallback(callback: Runnable) {
        callbacks.add(callback)
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    /** Stops what is pending for the zones. */
    open fun cancelRequests() {
        callbacks.clear()
    }

    open fun clear() {
        zoneResponses.clear()
        clearZone()
        zoneQuery = ""
    }

    open fun release() {
        cancelRequests()
        clear()
    }
}
