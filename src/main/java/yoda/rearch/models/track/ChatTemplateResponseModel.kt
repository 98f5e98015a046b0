/*
 * Holds chat templates received as JSON: state mappings, a nested per-customer map, version,
 * timestamp and messages by key. Its Validatable and OrigParamsTrackable methods accept every
 * response as valid and successful, and they ignore the original request parameters and timestamp.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import com.lorvinor.customer.model.OrigParamsTrackable

class ChatTemplateResponseModel : Validatable, OrigParamsTrackable {
    @SerializedName("mapping")
    public var customerStates: States? = null
    /**
     * Nested three levels: outer key, then inner key, then a list of strings.
     */
    @SerializedName("customerMapping")
    public var customerMapping: HashMap<String, HashMap<String, ArrayList<String>>>? = null

    @SerializedName("version")
    public var version: String? = null

    @SerializedName("timestamp")
    public var timestamp: Long = 0

    @SerializedName("messages")
    public var messagesMap: HashMap<String, MessageDetail>? = null

    override fun isValid(): Boolean = true

    override fun isValid(currentParams: Map<String, String>): Boolean {
        return true
    }

    override fun getStatus(): String {
        return "SUCCESS"
    }

    override fun setOrigParams(originalParams: Map<String, String>) {
        // Not required.
    }

    override fun setOrigTimeStamp(timeStamp: Long) {
        // Not required.
    }
}
