/*
 * Lists VPA lifecycle states; each constant's value equals its Gson serialized name, so JSON
 * strings map directly to constants.
 */
package com.razorpay.upi.core.sdk.vpa.model

import com.google.gson.annotations.SerializedName

enum class VPAStatus(val value : String){
    @SerializedName("inactive")
    IN_ACTIVE("inactive"),
    @SerializedName("active")
    ACTIVE ("active"),
    @SerializedName("deleted")
    DELETED  ("deleted"),
    @SerializedName("VPA_STATUS_UNSPECIFIED")
    UNSPECIFIED  ("VPA_STATUS_UNSPECIFIED"),
}
