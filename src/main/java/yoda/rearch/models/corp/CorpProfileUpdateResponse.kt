/*
 * Holds the Gson-parsed reply to a corporate profile update, with status, message fields and a
 * nested CorpProfileResponse.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isNotNullOrEmpty

data class CorpProfileUpdateResponse(
    @SerializedName("status")
    val status: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("response")
    val response: CorpProfileResponse?,
    @SerializedName("is_email_id_updated")
    val isEmailIdUpdated: Boolean = false
): Validatable {
    /**
     * Passes on status alone; response, header and text may still be null.
     */
    override fun isValid(): Boolean {
        return status.isNotNullOrEmpty()
    }
}
