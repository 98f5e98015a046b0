/*
 * Gson-mapped display strings for one category's fare: the struck-through price, the main fare
 * text, sub text and description, and coin-based variants of the strike and fare text.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves it null; FareTextKt chooses
 * between each coin variant and its plain text.
 */
data class CategoryFare(
        @SerializedName("st_fare_text")
        val strikeFareText: String?,
        @SerializedName("fare_text")
        val fareText: String?,
        @SerializedName("fare_sub_text")
        val fareSubText: String?,
        @SerializedName("value")
        val value: String?,
        @SerializedName("formatted_text")
        val formattedText: String?,
        @SerializedName("fare_desc")
        val fareDesc: String?,
        @SerializedName("st_fare_text_with_coins")
        val strikeFareTextWithCoins: String? ,
        @SerializedName("fare_text_with_coins")
        val fareTextWithCoins: String?)
