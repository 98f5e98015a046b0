/*
 * Pairs an image reference with its text, both null when absent from the JSON.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class ImageDetails(@SerializedName("image") val imageIcon: String? = null,
                        @SerializedName("text") val image_Text: String? = null)
