/*
 * Holds a pickup point read by Gson, with coordinates, id, name, ETA text, feature text and two
 * pickup flags, and checks whether it can be used. When manualPickupType matches CHOOSE or EXIST,
 * only a valid name is needed; any other point must have both a valid id and a valid name.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isEqualTo
import yoda.extensions.isValidString

data class PickupPoint(
    @SerializedName("lat") val lat: Double = 0.0,
    @SerializedName("lng") val lng: Double = 0.0,
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("eta") val eta: String?,
    @SerializedName("pickup_info_text") val featureText: String?,
    @SerializedName("soft_allocation_for_auto") val softAllocationAutoEnabled: Boolean = false,
    @SerializedName("manual_pickup_type") val manualPickupType: String?
) : Validatable {

    override fun isValid(): Boolean {
        if (manualPickupType != null && manualPickupType.isEqualTo(CHOOSE)) { //manualPickupType = CHOOSE
            return name.isValidString()
        } else if (manualPickupType != null && manualPickupType.isEqualTo(EXIST)) { //manualPickupType = EXIST
            return name.isValidString()
        }
        // Reached when manualPickupType is null or any other value, so a point with a null type
        // and a null id fails here.
        return id.isValidString() && name.isValidString()
    }
    companion object {
        val CHOOSE = "CHOOSE"
        val EXIST = "EXIST"
    }
}
