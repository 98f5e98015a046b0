/*
 * Gson-mapped rating settings: a flag and touch-point names; an absent list key leaves null, not
 * empty.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class InAppRatingModel(
    @SerializedName("in_app_rating_ftux")
    val inAppRatingFtux: Boolean,
    @SerializedName("in_app_rating_touch_points")
    val inAppRatingTouchPoint: ArrayList<String>?
)
