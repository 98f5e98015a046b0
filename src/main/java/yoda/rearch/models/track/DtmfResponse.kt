/*
 * Holds a DTMF response's phone number, which is null if the JSON omits it.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class DtmfResponse(@SerializedName("phone") val phoneNumber: String? = null)
