/*
 * Carries a car's category ids, display name, type, status text and service type.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * Unlike CarDetailsModel, it has no validity check, so any field may be null.
 */
data class CarDetails (
    @SerializedName("category_id")
    val categoryID: String?,
    @SerializedName("category_displayname")
    val categoryDisplayname: String?,
    @SerializedName("actual_category")
    val actualCategory: String?,
    @SerializedName("car_type")
    val carType: String?,
    @SerializedName("car_status_text")
    val carStatusText: String?,
    @SerializedName("service_type")
    val serviceType: String?
)
