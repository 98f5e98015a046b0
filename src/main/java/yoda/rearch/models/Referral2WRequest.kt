/*
 * Maps location, both mobiles and consent to snake_case JSON keys; only consent can change after
 * construction.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class Referral2WRequest(
    @SerializedName("lat")
  val lat: Double?,
    @SerializedName("lng")
  val lng: Double?,
    @SerializedName("source_mobile")
  val sourceMobile: String?,
    @SerializedName("target_mobile")
  val targetMobile: String?,
    @SerializedName("consent")
    var consent: Boolean?
)
