package yoda.olaone.utils

import com.lorvinor.customer.model.LocationData
import daltetia.search.WayPoint

/**
 * Turns stops into what the stop address bars show.
 */
object LocationHelper {

    /** The address a stop shows: its display address, else its address. */
    @JvmStatic
    fun getDisplayAddress(location: LocationData?): String? =
            location?.getDisplayAddress()?.takeIf { it.isNotEmpty() } ?: location?.address

    /** A stop can be added when the caller allows editing the drop, except on pickup review. */
    @JvmStatic
    fun isAddStopAllowed(currentScreen: String?, allowDropEdit: Boolean): Boolean =
            allowDropEdit && !"pickup_review_screen".equals(currentScreen, ignoreCase = true)

    /** The stops as address bar rows; a stop without an address is an empty ("Add a stop") row. */
    @JvmStatic
    fun toWayPoints(locations: List<LocationData>?): ArrayList<WayPoint> {
        val wayPoints = ArrayList<WayPoint>()
        locations?.forEach { location ->
            val wayPoint = WayPoint()
            wayPoint.address = getDisplayAddress(location)
            wayPoint.name = location.name
            wayPoint.empty = wayPoint.address.isNullOrEmpty()
            wayPoint.notEditable = location.isNotEditable
            wayPoint.favourite = location.isFavourite
            wayPoints.add(wayPoint)
        }
        return wayPoints
    }
}
