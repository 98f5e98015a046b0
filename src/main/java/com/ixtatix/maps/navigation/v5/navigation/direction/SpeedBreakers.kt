/*
 * Gson model for a speed-breaker block. Hyphenated JSON keys map to an item type, an item data
 * type and a list of string items. These default to null, null and an empty list.
 */
package com.ixtatix.maps.navigation.v5.navigation.direction

import com.google.gson.annotations.SerializedName

data class SpeedBreakers (
    @SerializedName("items-type")
    private var itemsType: String? = null,
    @SerializedName("items-data-type")
    private var itemsDataType: String? = null,
    @SerializedName("items")
    private var items: ArrayList<String> = arrayListOf(),
)
