/*
 * Gson fills five nullable auth fields (progress text, failure header, failure text, failure CTA
 * and image URL), and @Parcelize generates the Parcelable code from these constructor properties.
 */
package yoda.rearch.models.allocation

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthDetails(
    @SerializedName("progress_text")
    val authProgressText: String?,
    @SerializedName("auth_failure_header")
    val authFailureHeader: String?,
    @SerializedName("auth_failure_text")
    val authFailureText: String?,
    @SerializedName("auth_failure_cta")
    val authFailureCTA: String?,
    @SerializedName("auth_img_url")
    val imageUrl: String?
) : Parcelable
