/*
 * Favourite is a mutable model of a saved place: its type, id, name, address, coordinates, usage
 * count and entity contact details.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class Favourite(
        @SerializedName("type")
        var type: String? = null,
        var id: Int = 0,
        var name: String? = null,
        var address: String? = null,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        @SerializedName("source_type")
        var mSourceType: String? = null,
        @SerializedName("usage_count")
        val usageCount: Int = 0,
        @SerializedName("flat_detail")
        var flatDetail: String? = null,
        @SerializedName("entity_name")
        var entityName: String? = null,
        @SerializedName("landmark")
        var landmark: String? = null,
        @SerializedName("entity_dialing_code")
        var entityDialingCode: String? = null,
        @SerializedName("entity_phone_number")
        var entityPhoneNumber: String? = null
)
