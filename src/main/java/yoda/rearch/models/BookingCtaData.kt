/*
 * Maps JSON keys cta and text to a nullable call-to-action type and label.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class BookingCtaData(
        @SerializedName("cta") val ctaType: String?,
        @SerializedName("text") val ctaText: String?)
