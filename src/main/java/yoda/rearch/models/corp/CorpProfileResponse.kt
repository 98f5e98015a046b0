/*
 * Holds a corporate profile parsed by Gson from snake_case JSON keys; it arrives nested inside
 * CorpProfileUpdateResponse.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName

data class CorpProfileResponse(
    @SerializedName("corp_id")
    val corpId: String?,
    @SerializedName("report_updated")
    val reportUpdated: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("ola_user_same_email")
    val olaUserSameEmail: Boolean = false
)
