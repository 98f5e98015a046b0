/*
 * Gson model of a receiver; only dialingCode is renamed from JSON.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class Receiver(
    val name: String?,
    val phone: String?,
    @SerializedName("dialing_code")
    val dialingCode: String?
)
