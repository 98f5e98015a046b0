package yoda.rearch.core.rideservice.search

import com.google.android.m4b.maps.model.LatLng
import yoda.rearch.map.utils.MapGeometry
import yoda.rearch.models.PickupPoint
import yoda.rearch.models.ZoneConfig

/**
 * Finds whether a point lies in a zone (inside the polygon of its bounds) and which pickup point
 * of the zone is nearest to it.
 */
object ZoneLookup {

    /** The nearest pickup point of the first zone that contains [latLng]. */
    @JvmStatic
    fun findZone(latLng: LatLng?, zones: List<ZoneConfig>?): SearchModels.ZoneMatch? {
        if (latLng == null || zones == null) return null
        for (zone in zones) {
            if (isInZone(latLng, zone)) {
                return findZone(latLng, zone)
            }
        }
        return null
    }

    /** The pickup point of [zone] nearest to [latLng], with its index. */
    @JvmStatic
    fun findZone(latLng: LatLng, zone: ZoneConfig): SearchModels.ZoneMatch? {
        val points = zone.pickupPoints ?: return null
        var best = -1
        var bestDistance = Float.MAX_VALUE
        for (i in points.indices) {
            val distance = MapGeometry.distance(latLng, LatLng(points[i].lat, points[i].lng))
            if (distance < bestDistance) {
                bestDistance = distance
                best = i
            }
        }
        return if (best < 0) null else SearchModels.ZoneMatch(best, points[best])
    }

    /** The nearest pickup point of [zone], when [latLng] lies in it. */
    @JvmStatic
    fun findPickupPoint(latLng: LatLng?, zone: ZoneConfig?): PickupPoint? {
        if (latLng == null || zone == null || !isInZone(latLng, zone)) return null
        return findZone(latLng, zone)?.zone
    }

    /** Whether [latLng] lies inside the polygon of the zone's bounds ([lat, lng] pairs). */
    @JvmStatic
    fun isInZone(latLng: LatLng, zone: ZoneConfig): Boolean {
        val bounds = zone.zoneInfo?.bounds ?: return false
        var inside = false
        var j = bounds.size - 1
        for (i in bounds.indices) {
            if (bounds[i].size < 2 || bounds[j].size < 2) {
                j = i
                continue
            }
            val latI = bounds[i][0]
            val lngI = bounds[i][1]
            val latJ = bounds[j][0]
            val lngJ = bounds[j][1]
            if ((lngI > latLng.longitude) != (lngJ > latLng.longitude) &&
                    latLng.latitude < (latJ - latI) * (latLng.longitude - lngI) / (lngJ - lngI) + latI) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
