/*
 * Holds a driver's photo, name, average rating and delivery subtitle, with a hand-written string
 * form.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class DriverDetails(
        @SerializedName("driver_photo")
        val driverPhoto: String?,
        val name: String?,
        @SerializedName("average_rating")
        val averageRating: String?,
        @SerializedName("delivery_subtitle")
        val deliverySubtitle: String?
) {
    /**
     * Lists all four fields in declaration order; a null field appears as the text null.
     */
    override fun toString(): String {
        return "DriverDetails(driverPhoto=" + driverPhoto + ", name=" + name + ", averageRating=" + averageRating +
                ", deliverySubtitle=" + deliverySubtitle + ")"
    }
}
