/*
 * Gson model of seven ride permission flags, each a primitive boolean that stays false when its
 * key is absent. Nothing sets them except deserialization, and they are exposed only through
 * getters.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class OlaRideResponsePermission {
    @SerializedName("can_cancel_ride")
    private boolean canCancelRide;
    @SerializedName("can_track_ride")
    private boolean canTrackRide;
    @SerializedName("can_add_coupon")
    private boolean canAddCoupon;
    @SerializedName("can_send_invoice")
    private boolean canSendInvoice;

    /**
     * Maps pre_cancel_flow_enabled and is read through isPreCancelFlowEnabled.
     */
    @SerializedName("pre_cancel_flow_enabled")
    private boolean preCancelFlowEnabled;

    @SerializedName("is_support_enabled")
    private boolean isSupportEnabled;
    @SerializedName("is_report_enabled")
    private boolean isReportEnabled;

    public boolean isCanAddCoupon() {
        return canAddCoupon;
    }

    public boolean isCanCancelRide() {
        return canCancelRide;
    }

    public boolean isCanSendInvoice() {
        return canSendInvoice;
    }

    public boolean isCanTrackRide() {
        return canTrackRide;
    }

    public boolean isPreCancelFlowEnabled() {
        return preCancelFlowEnabled;
    }

    public boolean isReportEnabled()
    {
        return isReportEnabled;
    }

    public boolean isSupportEnabled()
    {
        return isSupportEnabled;
    }
}
