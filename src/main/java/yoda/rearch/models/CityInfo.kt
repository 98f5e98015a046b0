package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

/**
 * The city the discovery response is for, with its country.
 */
data class CityInfo(
        @SerializedName("name")
        val name: String?,
        @SerializedName("country")
        val country: Country?
) : Validatable {

    override fun isValid(): Boolean {
        return !name.isNullOrEmpty()
    }
}
