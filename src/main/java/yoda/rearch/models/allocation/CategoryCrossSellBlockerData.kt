/*
 * Carries a Gson-mapped payload for a category cross-sell blocker: header and body text, a
 * category list, two call-to-action labels, a template name, discovery and merchandising data, an
 * asset bundle key, and lookup maps for feature templates, banner colours and per-key discovery
 * CTAs.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.CategoriesData
import yoda.rearch.models.Discovery
import yoda.rearch.models.DiscoveryCategoryCta
import yoda.rearch.models.MerchandisingCategoryData

/**
 * Every property is nullable, so a JSON key that is absent stays null. Map keys, map values and
 * list elements may also be null, except in categoryFeatureTemplates and featureTemplate.
 */
data class CategoryCrossSellBlockerData(
    @SerializedName("header") val header: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("categories") val categoriesData: ArrayList<CategoriesData?>?,
    @SerializedName("positive_cta") val positiveCta: String?,
    @SerializedName("negative_cta") val negativeCta: String?,
    @SerializedName("template") val crossSellUITemplate: String?,
    @SerializedName("discovery") val discoveryData: Discovery?,
    @SerializedName("merchandising_info") val merchandisingCategoryData: MerchandisingCategoryData?,
    @SerializedName("category_feature_templates") val categoryFeatureTemplates: Map<String, ArrayList<String>> ?,
    @SerializedName("feature_template") val featureTemplate: HashMap<String, String> ?,
    @SerializedName("assets_key") val assetsBundleName: String?,
    @SerializedName("new_banner_color_codes") val newBannerColorCodes: Map<String?,String?>?,
    @SerializedName("discovery_cabs_cta") val discoveryCategoryCta:Map<String?,DiscoveryCategoryCta?>?
)
