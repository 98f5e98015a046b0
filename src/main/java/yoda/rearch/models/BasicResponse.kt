/*
 * Maps a server reply's status, text, reason, header, message and request type, and reports
 * validity through Validatable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isValidStatus

data class BasicResponse(
        @SerializedName("status") val status: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("reason") val reason: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("request_type") val requestType: String?) : Validatable {

    override fun isValid(): Boolean {
        // Validity rests on status alone, so the other fields may all be null.
        return status.isValidStatus()
    }
}
