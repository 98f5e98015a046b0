package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * The JSON key comes from SerializedName, so the property name leaves parsing unchanged.
 */
data class PermissionsModel(
    @SerializedName("can_track_ride")
    var canTrackRide: Boolean?
)
