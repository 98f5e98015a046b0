/*
 * Holds a Gson-mapped list of car models plus an image and a header, and counts as valid when any
 * one of the three has content.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class Cars(
        @SerializedName("car_models")
        val carModels: List<CarModel>?,
        @SerializedName("image_url")
        val imageUrl: String?,
        @SerializedName("header")
        val header: String?) : Validatable {
    override fun isValid(): Boolean {
        // An empty list or empty string counts as absent, so an empty list, a null image URL and
        // an empty header together give false.
        return !carModels.isNullOrEmpty() || !imageUrl.isNullOrEmpty() || !header.isNullOrEmpty()
    }
}
