/*
 * Gson request body that sets a default UPI intent app; instrument_type defaults to upi_intent.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class UpiIntentUpdateRequest(@SerializedName("instrument_type") val instrumentType: String = "upi_intent",
                                  @SerializedName("default_instrument") val appName: String,
                                  @SerializedName("package_name") val appPackageName: String)
