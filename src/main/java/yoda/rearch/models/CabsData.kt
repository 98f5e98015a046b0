/*
 * Models a cab with an id, a location and a category, each nullable and read from JSON keys by
 * Gson. Equality, hashing and text output are written out by hand over the same three fields.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CabsData(
    @SerializedName("id")
    val id: String?,
    @SerializedName("cab_location")
    val location: LocationData?,
    @SerializedName("category_id")
    val category:String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CabsData) return false

        if (id != other.id) return false
        if (location != other.location) return false
        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields as 31 times the previous value plus each field's hash, with null
        // counting as 0. For example, all three null gives 0, and only id non-null gives 961 times
        // the id's hash.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CabsData(" +
                "id=$id, " +
                "location=$location, " +
                "category=$category" +
                ")"
    }
}
