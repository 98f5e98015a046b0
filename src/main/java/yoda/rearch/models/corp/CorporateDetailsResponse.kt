/*
 * Holds the Gson-parsed reply carrying corporate details, mapping the JSON key response onto
 * corpDetails beside status and message strings.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isNotNullOrEmpty

data class CorporateDetailsResponse(
    @SerializedName("status")
    val status: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("request_type")
    val requestType: String?,
    @SerializedName("response")
    val corpDetails: CorporateResponse?
): Validatable {
    /**
     * Checks status only; corpDetails may still be null.
     */
    override fun isValid(): Boolean {
        return status.isNotNullOrEmpty()
    }
}
