/*
 * Holds blocker sheet content read by Gson from snake_case JSON keys and made parcelable through
 * Parceler; the two mutable flags record whether the sheet was shown and accepted.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel
data class BookingBlockerSheetData(
    @SerializedName("text") val text: String? = null,
    @SerializedName("header") val header: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("ctas") val ctaList: List<String>? = null,
    @SerializedName("primary_cta") val primaryCTA: String? = null,
    @SerializedName("sec_cta") val secondaryCTA: String? = null,
    @SerializedName("type") val type : String? = null,
    @SerializedName("blocker_type") val blockerType: String? = null,
    @SerializedName("ttl") val ttl : Long = 0,
    var isShown: Boolean = false,
    var isAccepted : Boolean = false
)
