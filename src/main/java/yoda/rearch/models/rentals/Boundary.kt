/*
 * Gson model of one latitude and longitude point.
 */
package yoda.rearch.models.rentals

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A coordinate missing from the JSON reads as 0.0.
 */
@Keep
data class Boundary(
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lng")
    val lng: Double = 0.0

)
