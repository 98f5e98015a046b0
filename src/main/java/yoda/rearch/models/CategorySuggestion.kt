/*
 * Suggestion payload of category details, a description and two URLs; only arrowUrl is declared
 * non-null in Kotlin.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategorySuggestion(
    @SerializedName("category_details") val categoryDetails: List<CategoryDetail>?,
    @SerializedName("description") val description: String?,
    @SerializedName("lottie_url") val lottieUrl: String?,
    @SerializedName("arrow_url") val arrowUrl: String
)
