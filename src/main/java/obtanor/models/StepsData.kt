/*
 * Step progress parsed from JSON as floats, which stay zero when a key is absent.
 */
package obtanor.models

import com.google.gson.annotations.SerializedName

data class StepsData(
    @SerializedName("stepCount")
    var stepCount: Float = 0f,
    @SerializedName("totalSteps")
    var totalSteps: Float = 0f
)
