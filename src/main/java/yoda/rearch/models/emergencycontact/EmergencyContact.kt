/*
 * Holds one emergency contact that Gson parses from the JSON keys named in each annotation; every
 * field except the auto-share flag may be null.
 */
package yoda.rearch.models.emergencycontact

import com.google.gson.annotations.SerializedName

data class EmergencyContact(
        @SerializedName("dialing_code") val dialingCode: String?,
        @SerializedName("phone") val phone: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("id") val id: String?,
        @SerializedName("phone_without_dialing") val phoneWithoutDialing: String?,
        @SerializedName("enable_auto_share") val enabledAutoShare: Boolean = false
)
