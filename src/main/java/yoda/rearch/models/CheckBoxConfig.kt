package yoda.rearch.models

import com.google.gson.annotations.SerializedName

/**
 * The check box a category's booking screen shows under its summary (for a parcel, receiving it
 * without an OTP): its label and whether it starts checked.
 */
data class CheckBoxConfig(
        @SerializedName("text") val text: String?,
        @SerializedName("checked") val checked: Boolean?
)
