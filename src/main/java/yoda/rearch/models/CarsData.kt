package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

/**
 * The cars a category is served by, as the fare card shows them: a header, an image and the car
 * models.
 */
data class CarsData(
        @SerializedName("header")
        val header: String?,
        @SerializedName("image_url")
        val imageUrl: String?,
        @SerializedName("car_models")
        val carModels: List<CarModel>?
) : Validatable {

    /**
     * Valid with at least one car model.
     */
    override fun isValid(): Boolean {
        return !carModels.isNullOrEmpty()
    }
}
