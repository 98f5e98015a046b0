/*
 * Wraps the server's emergency-contacts reply together with the request parameters and timestamp
 * it was fetched under, so a cached copy can be checked against a later request. One validity
 * check compares user_id values; the other checks only the status string.
 */
package yoda.rearch.models.emergencycontact

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import com.lorvinor.customer.model.OrigParamsTrackable
import yoda.extensions.StringUtils

/**
 * The first two properties have no SerializedName and are vars, so the tracker setters can fill
 * them in after parsing.
 */
data class EmergencyContactsResponse(var origTimeStampResponse: Long,
                                     var origRequestParams: Map<String, String>?,
                                     @SerializedName("status") val responseStatus: String,
                                     @SerializedName("text") val text: String?,
                                     @SerializedName("reason") val reason: String?,
                                     @SerializedName("header") val header: String?,
                                     @SerializedName("message") val message: String?,
                                     @SerializedName("request_type") val requestType: String?,
                                     @SerializedName("emergency_contacts") val emergencyContacts: ArrayList<EmergencyContact>?) : OrigParamsTrackable, Validatable {

    override fun getStatus(): String {
        return responseStatus
    }

    // Valid only when the current request is for the same user as the cached one.
    override fun isValid(currentParams: MutableMap<String, String>?): Boolean {
        val userId = currentParams?.get("user_id")
        // A null or empty current user_id always returns false, even when the cached parameters
        // hold the same value.
        if (!userId.isNullOrEmpty()) {
            origRequestParams?.let {
                // Example: a current user_id of 42 against a cached 42 returns true, but against 7
                // or a missing key it returns false.
                if (userId == origRequestParams?.get("user_id")) {
                    return true
                }
            }
        }
        return false
    }

    override fun setOrigParams(originalParams: MutableMap<String, String>?) {
        this.origRequestParams = originalParams
    }

    override fun setOrigTimeStamp(timeStamp: Long) {
        this.origTimeStampResponse = timeStamp
    }

    override fun isValid(): Boolean {
        // Reads status through getStatus, so this tests responseStatus; StringUtils.isValid
        // decides what counts as valid.
        return StringUtils.isValid(status)
    }

}
