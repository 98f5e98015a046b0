/*
 * Wraps a zone lookup result, read from JSON by Gson: the zone config, a newPickupUiEnabled flag
 * and a screen config. Equality and hashing go through ZoneConfig's own, which looks only at the
 * zone id.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class ZoneResponse(
        @SerializedName("zone")
        val zone: ZoneConfig?,
        @SerializedName("new_pickup_ui_enabled")
        val newPickupUiEnabled: Boolean = false,
        @SerializedName("screen_config")
        val screenConfig: ScreenConfig?
) : Validatable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZoneResponse) return false

        if (zone != other.zone) return false
        if (newPickupUiEnabled != other.newPickupUiEnabled) return false
        if (screenConfig != other.screenConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = zone?.hashCode() ?: 0
        // The flag adds 1 or 0 to the hash. Two responses for zone 7 with the flag off and equal
        // screenConfig compare and hash alike, whatever pickup points they hold.
        result = 31 * result + (if (newPickupUiEnabled) 1 else 0)
        result = 31 * result + (screenConfig?.hashCode() ?: 0)
        return result
    }

    override fun isValid(): Boolean {
        // A response with no zone counts as valid; only a zone that is present gets checked.
        return zone == null || zone.isValid()
    }

    override fun toString(): String {
        return "ZoneResponse(" +
                "zone=$zone, " +
                "newPickupUiEnabled=$newPickupUiEnabled, " +
                "screenConfig=$screenConfig" +
                ")"
    }
}
