/*
 * Gson-mapped response with a flow type and a list of pickup suggestions. Its tracking hooks
 * report a fixed "SUCCESS" status and always-true validity, and they ignore the original params
 * and timestamp passed in.
 */
package yoda.rearch.core.rideservice.search

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.OrigParamsTrackable
import com.lorvinor.customer.model.PlaceSuggestion

data class PickupSuggestionsResponse(
    @SerializedName("flow_type") val flowType: String?,
    @SerializedName("pickup_suggestions") val pickupSuggestions: ArrayList<PlaceSuggestion>?
) :
    OrigParamsTrackable,Cloneable {
    public override fun clone() = super.clone()
    override fun getStatus(): String = "SUCCESS"
    override fun isValid(currentParams: MutableMap<String, String>?): Boolean = true
    /**
     * Left empty, so the original params and timestamp are never stored on this response.
     */
    override fun setOrigParams(originalParams: MutableMap<String, String>) {
    }

    override fun setOrigTimeStamp(timeStamp: Long) {
    }

}
