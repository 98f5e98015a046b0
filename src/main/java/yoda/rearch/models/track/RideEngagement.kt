/*
 * Gson-mapped card content with image URL, header, prompts, error message and CTA. The false
 * default for newScreensAvailable applies through the Kotlin constructor, and a missing key also
 * leaves the Boolean false.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

public data class RideEngagement(
    @SerializedName("img_url")
    val imgUrl:String?,
    @SerializedName("header")
    val header:String?,
    @SerializedName("new_screens_available")
    val newScreensAvailable:Boolean = false,
    @SerializedName("prompts")
    val prompts:List<InRideEngagementCardPrompt>?,
    @SerializedName("error_message")
    val errorMessage:String?,
    @SerializedName("cta")
    val cta: InRideEngagementCardExpandedViewCta?
)
