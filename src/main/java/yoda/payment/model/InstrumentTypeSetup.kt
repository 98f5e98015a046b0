/*
 * Holds one payment instrument type's setup options as parsed by Gson, each field named from its
 * JSON key. It nests AddOnCardInfo, AvailabilityRule, InstrumentTypeProperties and
 * OlaCreditBrandDetails, and keeps sub-types as a list of strings.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.trackride.AddOnCardInfo

/**
 * Only allowSetup and nonTrusted have Kotlin defaults of false; every other field is nullable, so
 * callers must handle missing keys.
 */
data class InstrumentTypeSetup(
    @SerializedName("offer_description") val offerDescription: String?,
    @SerializedName("allow_setup") val allowSetup: Boolean = false,
    @SerializedName("non_trusted") val nonTrusted: Boolean = false,
    @SerializedName("setup_text") val setupText: String?,
    @SerializedName("setup_icon_url") val setupIconUrl: String?,
    @SerializedName("sub_text_color") val subTextColor: String?,
    @SerializedName("subtext") val subText: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("setup_si") val setupSi: AddOnCardInfo?,
    @SerializedName("sub_group") val subGroup: String?,
    @SerializedName("availability") val availabilityRule: AvailabilityRule?,
    @SerializedName("properties") val setupTypeProperties: InstrumentTypeProperties?,
    @SerializedName("oc_brand_info") val olaCreditBrandInfo: OlaCreditBrandDetails?,
    @SerializedName("sub_types") val subTypes: List<String>?,
    @SerializedName("setup_sub_text") val setupSubText: String?
)
