/*
 * Gson model of one package category, with display text, car models, an image, surcharge and rate
 * card fields, and nested pricing, tags, add-on and upsell objects. The nested objects are read
 * through their own serialized names when their keys are present, and stay null when the keys are
 * absent.
 */
package yoda.rearch.models.rentals

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import yoda.rearch.models.pricing.AddOnData
import yoda.rearch.models.pricing.Pricing
import yoda.rearch.models.pricing.Tags
import yoda.rearch.models.pricing.UpSell

/**
 * A missing "is_surcharge_applicable" key reads as false and a missing "rate_card_id" key reads as
 * 0. upsellBottomSheetKey is read from "bottom_sheet_key", not from an "upsell_" key.
 */
@Keep
data class PackageCategoryMetaData(
    @SerializedName("category_text")
    val categoryText: String?,
    @SerializedName("car_models")
    val carModels : String?,
    @SerializedName("image_url")
    val imageUrl : String?,
    @SerializedName("is_surcharge_applicable")
    val isSurchargeApplicable : Boolean = false,
    @SerializedName("rate_card_id")
    val rateCardId: Int = 0,
    @SerializedName("pricing")
    val pricing: Pricing?,
    @SerializedName("tags")
    val tags: Tags?,
    @SerializedName("add_on_data")
    val addOnData: AddOnData?,
    @SerializedName("upsell")
    val upsell : UpSell?,
    @SerializedName("bottom_sheet_key")
    val upsellBottomSheetKey: String?
)
