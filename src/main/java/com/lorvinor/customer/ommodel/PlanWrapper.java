/*
 * Pairs a Plan with an integer type, an optional label and a numeric status. recordRechargeResult
 * maps a status string to that number and sends an analytics event named from the service provider
 * id. Parceling carries only the type, the label and the plan's recharge amount, and equality and
 * hash code depend on type alone.
 */
package com.lorvinor.customer.ommodel;

import android.os.Parcel;
import android.os.Parcelable;

import yoda.analytics.Analytics;
import com.lorvinor.olamoneyrest.models.Plan;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for plan data
 * Status Can be anyone of UNKNOWN, SUCCESS, FAILURE, PENDING
 *
 */
public class PlanWrapper implements Parcelable {

    /**
     * 0 when unrecorded or null, 1 success, 3 pending, 2 for any other string.
     */
    private int status;
    private int type;
    private String label;
    public Plan plan;

    public PlanWrapper(Plan plan,int type) {
        this.plan = plan;
        this.type = type;
    }

    protected PlanWrapper(Parcel in) {
        type = in.readInt();
        label = in.readString();
        // Rebuilds a Plan holding only the recharge amount; the read order must match
        // writeToParcel: type, label, amount.
        plan = new Plan();
        plan.rechargeAmount = in.readString();
    }

    /**
     * Record recharge result for tracking
     * @param status Recharge result of the plan wrapper
     * @param isRecharge true , recharge , false, utility
     * @param serviceProviderId service provider name
     */
    public void recordRechargeResult(String status, boolean isRecharge, String serviceProviderId) {
        String statusText = "unprocessed";
        // Example: "pending" matches case-insensitively, giving 3 and PENDING; "ERROR" gives 2 and
        // FAILED; null gives 0 and keeps "unprocessed".
        if (status == null) {
            this.status = 0;
        } else if ("SUCCESS".equalsIgnoreCase(status)) {
            //Status is success
            this.status = 1;
            statusText = "SUCCESS";
        } else if ("PENDING".equalsIgnoreCase(status)) {
            //Status is pending
            this.status = 3;
            statusText = "PENDING";
        } else {
            //Status is failure
            this.status = 2;
            statusText = "FAILED";
        }
        Map<String, String> eventData = new HashMap<>();
        eventData.put(serviceProviderId + " recharge result attribute", statusText);
        // Only the event name differs by flow; for provider id X the attribute key is "X recharge
        // result attribute" in both cases.
        if (isRecharge) {
            Analytics.trackEvent(serviceProviderId + " recharge result_event", eventData);
        } else {
            Analytics.trackEvent(serviceProviderId + " bill pay result_event", eventData);
        }

    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeString(plan.rechargeAmount);
    }

    public static final Creator<PlanWrapper> CREATOR = new Creator<PlanWrapper>() {
        @Override
        public PlanWrapper createFromParcel(Parcel in) {
            return new PlanWrapper(in);
        }

        @Override
        public PlanWrapper[] newArray(int size) {
            return new PlanWrapper[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Wrappers with the same type are equal whatever their plans or labels, consistent with
        // hashCode returning type.
        return null != obj && obj instanceof PlanWrapper && ((PlanWrapper)obj).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
