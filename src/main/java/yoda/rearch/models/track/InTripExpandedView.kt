/*
 * Groups a list of image details, stored in the property named text, with CTA details; both
 * default to null.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class InTripExpandedView(
    @SerializedName("image_details")
    val text: List<ImageDetails>? = null,
    @SerializedName("cta_details")
    val ctaDetails: CtaDetails? = null,
)
