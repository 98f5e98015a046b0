/*
 * Gson model of one rate card row, giving car names with distance and time rates as strings, plus
 * a completeness check.
 */
package yoda.rearch.models.rentals

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

@Keep
data class CategoryWiseRateCard(
    @SerializedName("car_names")
    val carNames: String?,
    @SerializedName("distance_rate")
    val distanceRate: String?,
    @SerializedName("time_rate")
    val timeRate: String?
): Validatable {

    /**
     * True only when all three strings are non-null and non-empty; for example, distanceRate "" or
     * a missing "time_rate" key gives false.
     */
    override fun isValid(): Boolean {
        return !carNames.isNullOrEmpty() && !distanceRate.isNullOrEmpty() && !timeRate.isNullOrEmpty()
    }
}
