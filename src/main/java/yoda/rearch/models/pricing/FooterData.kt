/*
 * Footer content that Gson maps from the named JSON keys; every field is nullable, so an absent
 * key leaves its field null.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class FooterData(@SerializedName("text") val text : String?,
                      @SerializedName("fare_text") val fareText : String?,
                      @SerializedName("img_url") val imageUrl : String?,
                      @SerializedName("fare_text_with_savings") val fareTextWithSaving: String?)
