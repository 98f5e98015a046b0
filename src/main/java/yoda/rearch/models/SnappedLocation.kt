/*
 * Gson-mapped coordinate pair with a label; the coordinates default to 0.0.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class SnappedLocation(val lat: Double = 0.0, val lng: Double = 0.0, @SerializedName("label") val label: String?)
