/*
 * Describes a pickup zone, read from JSON by Gson: its zone info, pickup points, per-category
 * pickup lists, a preferred point and a display setting. Identity rests on the zone id alone.
 * isValid checks the nested parts in order, then walks every pickup point.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class ZoneConfig(
        @SerializedName("zonal")
        val zonal: Boolean = false,
        @SerializedName("zone_info")
        val zoneInfo: ZoneInfo?,
        @SerializedName("pickup_points")
        val pickupPoints: List<PickupPoint>?,
        @SerializedName("category_pickups")
        val categoryPickups: Map<String, List<Double>>?,
        @SerializedName("pref_pickup_point")
        val prefPickupPoint: PickupPoint?,
        @SerializedName("disp_config")
        val displayConfig: String?
) : Validatable {

    /**
     * Only zoneInfo ids are compared. Two configs for zone 5 with different pickup points are
     * equal, and two with no zoneInfo are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other == null) return false
        if(this === other) return true
        return zoneInfo?.id == (other as ZoneConfig).zoneInfo?.id
    }
    override fun hashCode(): Int {
        // This matches equals, since a missing zoneInfo hashes to 0, the same as id 0.
        return zoneInfo?.id ?: 0
    }

    override fun isValid(): Boolean {
        // Elvis binds tighter than &&, so a missing zoneInfo counts as invalid. Pickup points must
        // be non-empty, and categoryPickups must be present, though it may be empty.
        var isValidData = zoneInfo?.isValid()?:false && !pickupPoints.isNullOrEmpty() && categoryPickups != null
        isValidData = isValidData && prefPickupPoint?.isValid()?:false
        if(isValidData){
            // The return inside these inline lambdas exits isValid itself with false at the first
            // invalid point. The !! holds because isValidData requires a non-empty list.
            pickupPoints!!.forEach { pickupPoint -> pickupPoint.run {
                if(!isValid())return false
            } }
        }
        return isValidData
    }

    override fun toString(): String {
        return "Zone(" +
                "zonal=$zonal, " +
                "zoneInfo=$zoneInfo, " +
                "pickupPoints=$pickupPoints, " +
                "categoryPickups=$categoryPickups, " +
                "prefPickupPoint=$prefPickupPoint, " +
                "displayConfig=$displayConfig" +
                ")"
    }

    companion object {
        const val ALWAYS_SHOW = "always_show"
        const val APP_BEHAVIOUR = "app_behaviour"
        const val DO_NOT_SHOW = "do_not_show"
    }
}
