/*
 * Describes one snapped point with coordinates, distance, optional address, label, snap type and
 * status; Kotlin callers may omit id, which defaults to 0.
 */
package yoda.rearch.models.snaplocation

import com.google.gson.annotations.SerializedName

data class SnapLocationResult(
    val id: Int = 0,
    val lng: Double,
    val lat: Double,
    val distance:Double,
    val address: String?,
    val label: String,
    @SerializedName("snapType")
    val snapType: String,
    val status: String
)
