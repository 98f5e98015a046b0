/*
 * Describes one side panel entry that Gson fills from the JSON keys named in @SerializedName.
 * @JvmField exposes each property as a plain field to Java callers.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

class SidePanelItem {
    @JvmField
    @SerializedName("name")
    var name: String? = null

    @JvmField
    @SerializedName("icon_url")
    var iconUrl: String? = null

    @JvmField
    @SerializedName("url")
    var url: String? = null

    @JvmField
    @SerializedName("bottom_nav_id")
    var bottomNavId: String? = null

    /**
     * Both flags stay false when their key is missing.
     */
    @JvmField
    @SerializedName("is_dynamic")
    var isDynamic = false

    @JvmField
    @SerializedName("is_new")
    var isNew = false
}
