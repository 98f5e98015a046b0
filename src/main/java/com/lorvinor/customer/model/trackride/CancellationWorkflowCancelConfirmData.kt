/*
 * Gson-mapped content for the cancel confirmation step of a cancellation workflow: header,
 * sub-header, static text, car category and driver image URLs, and a list of ActionItem entries,
 * each field nullable.
 */
package com.lorvinor.customer.model.trackride

import com.google.gson.annotations.SerializedName

data class CancellationWorkflowCancelConfirmData(
        @SerializedName("header")
        val header: String?,
        @SerializedName("sub_header")
        val subHeader: String?,
        @SerializedName("static_text")
        val staticText: String?,
        @SerializedName("car_category_img_url")
        val carCategoryImgUrl: String?,
        @SerializedName("driver_img_url")
        val driverImgUrl: String?,
        @SerializedName("action_items")
        val actionItems: List<ActionItem>?
)
