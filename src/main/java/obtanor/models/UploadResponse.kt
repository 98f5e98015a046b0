/*
 * Gson model for the uploadDocument reply; status stays empty when the key is absent.
 */
package obtanor.models

import com.google.gson.annotations.SerializedName

data class UploadResponse(
    @SerializedName("status")
    var status: String = ""
)
