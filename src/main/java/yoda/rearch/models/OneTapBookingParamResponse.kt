/*
 * Gson-parsed one-tap booking parameters, with helpers that choose a category id and read fare and
 * add-on values from the pricing map by category id.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.pricing.PricingResponseData

data class OneTapBookingParamResponse(
        @SerializedName("category_id") val categoryId: String?,
        @SerializedName("category_name") val categoryName: String?,
        @SerializedName("template_id") val templateId: String?,
        @SerializedName("category_suggestions") val categorySuggestion: CategorySuggestion?,
        @SerializedName("book_any_categories") val bookAnyCategoryList: List<String> = listOf(),
        @SerializedName("pricing_response") val pricingResponse: PricingResponseData? = null,
        @SerializedName("alloc_title_text") val allocationTitleText: String? = null,
        @SerializedName("category_metadata") val categoryMetadata: HashMap<String, CategoryMetadata>? =null
){
    /**
     * Falls back to a fresh empty map that is not stored, so entries added to it are lost.
     */
    fun categoryMetadata(): HashMap<String, CategoryMetadata> {
        return categoryMetadata?: HashMap()
    }

    /**
     * For template T2 with a non-empty suggestion list, returns the suggested id at index, which
     * must be in range; otherwise returns the top-level categoryId.
     */
    fun getCategoryId(index: Int = 0): String? {
        return if (templateId == "T2" && !categorySuggestion?.categoryDetails.isNullOrEmpty())
            categorySuggestion!!.categoryDetails!![index].categoryId
        else categoryId
    }

    fun getFareId(): String? {
        return pricingResponse?.fareId
    }

    /**
     * Any missing level, or no "default" fare entry, yields an empty string rather than null.
     */
    fun getFareValue(catId:String?):String{
        return pricingResponse?.categoryMap?.get(catId)?.pricing?.fare?.get("default")?.value?:""
    }

    fun getFareText(catId:String?):String{
        return pricingResponse?.categoryMap?.get(catId)?.pricing?.fare?.get("default")?.fareText?:""
    }

    fun addOnCartId(catId:String?):String?{
        return pricingResponse?.categoryMap?.get(catId)?.addOnData?.cartId
    }
}
