/*
 * Gson-mapped pair of a consent text and the next screen's name.
 */
package yoda.rearch.models.marketingconsent.model

import com.google.gson.annotations.SerializedName

data class MarketingConsentModel(
    @SerializedName("text")
    var text: String,
    @SerializedName("next_screen")
    var nextScreen: String
)
