package yoda.rearch.core.rideservice.search

import androidx.fragment.app.FragmentActivity
import yoda.rearch.map.MapController
import yoda.rearch.models.ZoneConfig

/**
 * [SearchController] that also keeps the zone shown on the map and its selected and highlighted
 * pickup points.
 */
class ZoneController(private val activity: FragmentActivity?, private val mapController: MapController?) :
        SearchController() {
    private var zoneChanged = false
    private var selectedPointId: String? = null
    private var highlightedPointId: String? = null

    /** The zone on the map: the zone of the selected answer. */
    fun getZone(): ZoneConfig? = getSelectedZone()?.zone

    fun currentZone(): ZoneConfig? = getZone()

    fun isZoneChanged(): Boolean = zoneChanged

    fun resetZoneChanged() {
        zoneChanged = false
    }

    override fun clear() {
        selectedPointId = null
        highlightedPointId = null
        super.clear()
    }

    fun selectPoint(pointId: String?) {
        if (selectedPointId != pointId) {
            zoneChanged = true
        }
        selectedPointId = pointId
        selectZone(pointId)
    }

    fun getSelectedPoint(): String? = selectedPointId

    fun highlightPoint(pointId: String?) {
        highlightedPointId = pointId
    }

    fun getHighlightedPoint(): String? = highlightedPointId
}
