/*
 * Holds the Gson-parsed reply to a resend-link request, with status, request type and header, text
 * and reason strings.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isNotNullOrEmpty

data class CorpResendLinkResponse(
    @SerializedName("status")
    val status: String?,
    @SerializedName("request_type")
    val requestType: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("reason")
    val reason: String?
): Validatable {
    /**
     * Checks status only; message fields may still be null when this passes.
     */
    override fun isValid(): Boolean {
        return status.isNotNullOrEmpty()
    }
}
