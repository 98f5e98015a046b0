/*
 * Gson target for PWA event JSON. Either field is null when its key is missing.
 */
package com.lorvinor.externaleventsdk.appsflyer

import com.google.gson.annotations.SerializedName

data class PwaEvent(

    @field:SerializedName("eventName")
    var eventName: String? = null,

    @field:SerializedName("attributes")
    var attributes: Map<String, String>? = null
)
