/*
 * Pure helpers for snap-to-road pickups. findNearestSnap scans the snap points for the one closest
 * to a location and keeps it only if it lies within a threshold. parsePickupType turns the snap
 * type string from the server into a SearchSource value, defaulting to CURRENT.
 */
package yoda.rearch.core.rideservice.snaplocation

import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.ui.search.SearchLocationType as SearchSource
import com.lorvinor.customer.utils.GeoUtils
import java.util.Locale
import yoda.rearch.models.snaplocation.SnapLocationResult
import yoda.utils.ObjectsUtils

object SnapLocationHelper {

    /**
     * Returns the snap point closest to [latLng], or null if none lies within [pickupReviewSnapThreshold].
     */
    @JvmStatic
    fun findNearestSnap(
        latLng: LatLng?,
        snapData: List<SnapLocationResult>?,
        pickupReviewSnapThreshold: Double
    ): SnapLocationResult? {

        // A missing location or list yields null rather than an error. An empty list also ends in
        // null, because the loop below never sets an index.
        if (latLng == null || snapData == null) {
            return null
        }

        return findNearestSnapWithin(latLng, snapData, pickupReviewSnapThreshold)
    }

    private fun findNearestSnapWithin(
        latLng: LatLng,
        snapData: List<SnapLocationResult>,
        pickupReviewSnapThreshold: Double
    ): SnapLocationResult? {

        var nearestSnapResult: SnapLocationResult? = null
        // Starting at MAX_VALUE lets the first point always win the first comparison.
        var minDistance = Double.MAX_VALUE
        var nearestIndex = -1

        for (i in snapData.indices) {

            val snapResult = snapData[i]

            val snapDistance = GeoUtils.distance(
                latLng,
                LatLng(snapResult.lat, snapResult.lng)
            )

            // With <=, a point tied on distance replaces the earlier one, so the last of equally
            // near points is kept.
            if (snapDistance <= minDistance) {
                minDistance = snapDistance
                nearestSnapResult = snapResult
                nearestIndex = i
            }
        }

        // Reached as null only when snapData was empty.
        if (nearestIndex == -1 || nearestSnapResult == null) return null

        // The distance is computed again for the chosen point; it equals minDistance from the
        // loop.
        val nearestDistance = GeoUtils.distance(
            latLng,
            LatLng(nearestSnapResult.lat, nearestSnapResult.lng)
        )

        // The threshold is in the units GeoUtils.distance returns. For example, a threshold of 50
        // with the nearest point 60 away gives null, even though a point exists.
        return if (nearestDistance <= pickupReviewSnapThreshold) {
            nearestSnapResult
        } else {
            null
        }
    }

    @JvmStatic
    fun parsePickupType(type: String?): SearchSource {
        // CURRENT is the result for null, empty or unrecognised types.
        var pickupType = SearchSource.CURRENT
        // Matching ignores case, so "SNAP_TO_ROAD" and "snap_to_road" both give SNAP_TO_ROAD.
        if (ObjectsUtils.isNotEmpty(type)) when (type?.lowercase(Locale.getDefault())) {
            "usual_pickup" -> {
                pickupType = SearchSource.USUAL_PICKUP
            }
            "curated_pickup" -> {
                pickupType = SearchSource.CURATED_PICKUP
            }
            "community_pickup" -> {
                pickupType = SearchSource.COMMUNITY_PICKUP
            }
            "snap_to_road" -> {
                pickupType = SearchSource.SNAP_TO_ROAD
            }
            "curated_with_demand_cluster_pickup" ->{
                pickupType = SearchSource.CURATED_WITH_DEMAND_CLUSTER_PICKUP
            }

            "ds_with_demand_cluster_pickup" ->{
                pickupType = SearchSource.DS_WITH_DEMAND_CLUSTER_PICKUP
            }
        }
        return pickupType
    }
}
