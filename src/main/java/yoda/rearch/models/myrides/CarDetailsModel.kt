/*
 * Holds a car category's id, display name, text and icon, and reports its validity through
 * Validatable.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class CarDetailsModel(
        @SerializedName("category_id")
        val categoryId: String?,
        @SerializedName("category_displayname")
        val categoryDisplayName: String?,
        @SerializedName("category_text")
        val categoryText: String?,
        @SerializedName("car_icon")
        val carIcon: String?
) : Validatable {
    /**
     * Validity depends on categoryId alone; the other three fields are not checked.
     */
    override fun isValid(): Boolean {
        return StringUtils.isValidString(categoryId)
    }
}
