/*
 * Models a JSON guardian sheet: header image, header text and items.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class GuardianSheet(
        @SerializedName("header_image")
        val headerImage: String,
        @SerializedName("header_text")
        val headerText: String,
        @SerializedName("items")
        val items: List<Items>
){
        /**
         * These fields have no SerializedName, so the JSON keys must be exactly text and image.
         */
        data class Items(
                val text: String,
                val image: String
        )
}
