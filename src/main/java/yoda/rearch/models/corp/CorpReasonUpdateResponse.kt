/*
 * Holds the Gson-parsed reply to a corporate reason update; it carries only a status, which alone
 * decides validity.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isNotNullOrEmpty

data class CorpReasonUpdateResponse(
    @SerializedName("status")
    val status: String?
): Validatable {
    override fun isValid(): Boolean {
        return status.isNotNullOrEmpty()
    }
}
