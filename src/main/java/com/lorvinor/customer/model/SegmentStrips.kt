package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

/*
    Model class for segment strips
 */

data class SegmentStrips(
    @SerializedName("header") val header: String? = null,
    @SerializedName("sub_text") val subText: String? = null,
    @SerializedName("header_text_color") val headerTextColor: String? = null,
    @SerializedName("sub_text_color") val subTextColor: String? = null,
    @SerializedName("bg_img_url") val bgImgUrl: String? = null
)
