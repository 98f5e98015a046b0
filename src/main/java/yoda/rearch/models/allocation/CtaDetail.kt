/*
 * Pairs a nullable display name with an action string from JSON, and @Parcelize generates the
 * Parcelable code for both.
 */
package yoda.rearch.models.allocation

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CtaDetail(
    @SerializedName("display_name")
    val displayName: String?,
    @SerializedName("action")
    val action: String?
) : Parcelable
