/*
 * Gson model for the fetchSteps reply. Every parameter has a default, so Kotlin generates a no-arg
 * constructor and Gson keeps those defaults for any key the JSON omits.
 */
package obtanor.models

import com.google.gson.annotations.SerializedName

data class StepApiResponse(
    @SerializedName("data")
    var data: StepsData? = null,
    @SerializedName("code")
    var code: Float = 0f,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("metadata")
    var metadata: String? = ""
) {
    /**
     * Labels the output StepApiResponseData rather than the class name.
     */
    override fun toString(): String =
        "StepApiResponseData(data=$data, code=$code, message=$message, metadata=$metadata)"
}
