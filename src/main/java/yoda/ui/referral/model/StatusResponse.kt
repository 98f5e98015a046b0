/*
 * Parsed by Gson into an overall status string plus a list of ValueStatus entries. Both are
 * lateinit, so reading one that was absent from the JSON throws.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatusResponse {

    @Expose
    @SerializedName("status")
    private lateinit var status: String

    @Expose
    @SerializedName("value_status")
    private lateinit var valueStatus: List<ValueStatus>

    fun getStatus(): String {
        return status
    }

    fun getValueStatus(): List<ValueStatus> {
        return valueStatus
    }

}
