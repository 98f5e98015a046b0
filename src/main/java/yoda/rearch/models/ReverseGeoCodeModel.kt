/*
 * Holds the formatted address from a reverse-geocoding JSON response, null when not set.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class ReverseGeoCodeModel(
        @SerializedName("formatted_address")
        val address : String? = null
)
