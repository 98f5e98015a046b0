/*
 * Gson-mapped in-app item holding version codes, priority and staleness in days, read from
 * snake_case JSON keys.
 */
package com.lorvinor.firebase.model.defaults

import com.google.gson.annotations.SerializedName

data class InAppItem(

    @SerializedName("version_codes")
    val versionCodes: ArrayList<String>,

    @SerializedName("priority")
    val priority: Int,

    @SerializedName("staleness_in_days")
    val stalenessInDays: Int

)
