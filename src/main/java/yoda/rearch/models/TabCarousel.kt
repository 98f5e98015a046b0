/*
 * Gson fills two nullable lists of TabData, one for each carousel JSON key.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class TabCarousel(
    @SerializedName("primary_carousel")
    val primaryCarousel: List<TabData>?,
    @SerializedName("secondary_carousel")
    val secondaryCarousel: List<TabData>?
)
