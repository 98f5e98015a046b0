/*
 * Holds a retry button's type, button text, title, subtext and first-time title, read by Gson from
 * JSON and passed between Android components as a Parcelable.
 */
package com.lorvinor.customer.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RetryButton(
    @field:SerializedName("button_type") var mButtonType: Int = 0,
    @field:SerializedName("button_text") var mButtonText: String?,
    @field:SerializedName("title") var title: String?,
    @field:SerializedName("subtext") var subtext: String?,
    @field:SerializedName("first_time_title") var firstTimeTitle: String?) : Parcelable {

    /**
     * Sets the type to 0 and each text field to an empty string instead of null.
     */
    constructor() : this(0, "", "", "","")
}
