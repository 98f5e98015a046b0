/*
 * Carries only the driver's photo, read from the driver_photo JSON key.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class DriverDetailsModel(
        @SerializedName("driver_photo")
        val driverPhoto: String?
)
