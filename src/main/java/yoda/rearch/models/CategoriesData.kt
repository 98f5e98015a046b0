/*
 * Maps one ride category's JSON payload: its booking options, reasons it is unserviceable,
 * cross-sell texts and feature flags. Validity rests on the id alone, so every other field may be
 * missing and callers must check it themselves.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

/**
 * The non-null Boolean flags declare false as their default, while every other field is nullable
 * and must be null-checked before use.
 */
data class CategoriesData(
        @SerializedName("id")
        val id: String?,
        @SerializedName("display_name")
        val displayName: String?,
        @SerializedName("ride_later_enabled")
        val isRideLaterEnabled: Boolean?,
        @SerializedName("drop_mode")
        val dropMode: String?,
        @SerializedName("drop_mode_skip")
        val isDropModeSkip: Boolean?,
        @SerializedName("book_button")
        val bookingCtaData: BookingCtaData?,
        @SerializedName("unserviceable_reasons")
        val unServiceableReasons: List<String>?,
        @SerializedName("book_button_text")
        val bookButtonText: String?,
        @SerializedName("is_banner_enable")
        val isBannerEnabled: Boolean = false,
        @SerializedName("ride_now_enable")
        val isRideNowEnabled: Boolean = false,
        @SerializedName("retry_enabled")
        val isRetryEnabled: Boolean = false,
        @SerializedName("is_way_point_enabled")
        val isWayPointsEnabled: Boolean = false,
        @SerializedName("book_any_categories_list")
        val bookAnyCategoryList: List<String>?,
        @SerializedName("sub_text")
        val crossSellSubText: String?,
        @SerializedName("sub_header")
        val crossSellSubHeader: String?,
        @SerializedName("cross_sell_image_url")
        val crossSellImageUrl: String?,
        @SerializedName("feature_texts")
        val featureTexts: ArrayList<String>?,
        @SerializedName("pricing_mandatory")
        val isPricingMandatory: Boolean = false
) : Validatable {
    override fun isValid(): Boolean {
        // A category with a null displayName, booking button or flag list still passes here,
        // because only id goes through StringUtils.isNonEmpty.
        return StringUtils.isNonEmpty(id)
    }
}
