/*
 * Gson-mapped pair of a display text and an action string, both nullable.
 */
package com.lorvinor.customer.model.trackride

import com.google.gson.annotations.SerializedName

data class ActionItem(
        @SerializedName("text")
        val text: String?,
        @SerializedName("action")
        val action: String?
)
