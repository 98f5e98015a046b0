/*
 * Holds one Gson-mapped block of header, text, image URL, background colour and category list.
 * Every field is nullable, so absent JSON keys leave nulls.
 */
package com.lorvinor.customer.payments.models

import com.google.gson.annotations.SerializedName

data class ContentData(
        @SerializedName("header")
         val header: String?,
        @SerializedName("text")
         val text: String?,
        @SerializedName("img")
         val imgUrl: String?,
        @SerializedName("bg_color")
         val bgColor: String?,
        @SerializedName("applicable_categories")
         val applicableCategories: List<String>?
)
