/*
 * Carries rating-prompt texts and an icon URL read by Gson from snake_case keys; missing keys
 * leave fields null.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class InAppRatingFtux(
    @SerializedName("title")
    val title: String?,
    @SerializedName("sub_title")
    val subTitle: String?,
    @SerializedName("negative_text")
    val negativeText: String?,
    @SerializedName("positive_text")
    val positiveText: String?,
    @SerializedName("icon_url")
    val iconUrl: String?
)
