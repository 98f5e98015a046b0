/*
 * Models a guardian bottom sheet from JSON, with Texts blocks held in a map by string key.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection, so a missing key leaves null despite these non-null types.
 */
data class GuardianBottomSheet(
    @SerializedName("dismiss_text")
    val dismissText : String,
    @SerializedName("image")
    val image : String,
    @SerializedName("texts")
    val texts : HashMap<String,Texts>,
    @SerializedName("ctas")
    val ctas : List<String>,
    @SerializedName("midway_drop_message")
    val midWayDropMessage : String
){
    data class Texts(
        @SerializedName("header")
        val header : String,
        @SerializedName("text")
        val text : String,
        @SerializedName("cta_text")
        val ctaText : String,
        @SerializedName("cta_url")
        val ctaUrl : String
    )
}
