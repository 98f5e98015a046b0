/*
 * Gson maps ride permission flags from snake_case JSON keys into seven nullable Booleans.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * A key absent from the JSON leaves its flag null, so null and false are separate states for
 * callers.
 */
data class Permissions(
    @SerializedName("can_cancel_ride")
    val canCancelRide: Boolean?,
    @SerializedName("is_support_enabled")
    val isSupportEnabled: Boolean?,
    @SerializedName("can_add_coupon")
    val canAddCoupon: Boolean?,
    @SerializedName("is_report_enabled")
    val isReportEnabled: Boolean?,
    @SerializedName("can_send_invoice")
    val canSendInvoice: Boolean?,
    @SerializedName("pre_cancel_flow_enabled")
    val preCancelFlowEnabled: Boolean?,
    @SerializedName("can_track_ride")
    val canTrackRide: Boolean?
)
