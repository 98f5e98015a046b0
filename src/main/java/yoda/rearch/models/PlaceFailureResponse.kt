/*
 * Extends HttpsErrorCodes with a nullable screen config and a flag for the new pickup UI, both
 * read by Gson.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.HttpsErrorCodes

data class PlaceFailureResponse(
    @SerializedName("screen_config") val screenConfig: ScreenConfig?,
    @SerializedName("new_pickup_ui_enabled") val newPickupUiEnabled: Boolean
) : HttpsErrorCodes()
