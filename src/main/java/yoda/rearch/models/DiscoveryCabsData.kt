/*
 * Gson-mapped model of one cab: an id, its location and a category id, checked through
 * Validatable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

import com.lorvinor.annotations.Validatable

data class DiscoveryCabsData(
        @SerializedName("id")
        val id: String?,
        @SerializedName("cab_location")
        val location: LocationData?,
        @SerializedName("category_id")
        val category: String?
) : Validatable {
    /**
     * Only the location decides validity, so a cab with a null id or category still counts as
     * valid.
     */
    override fun isValid() = location != null

    override fun toString(): String {
        return "DiscoveryCabsData(id=$id, location=$location, category=$category)"
    }
}
