/*
 * Wraps a recharge Plan with an integer recharge amount, a plan type and a response status.
 * setResponseStatus turns a server status string into a status constant and logs an analytics
 * event through OMSessionInfo. Equality and hashing use only the recharge amount. Parcelling keeps
 * only the amount, the plan type and the plan's rechargeAmount string.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class PlanWrapper implements Parcelable {
    /**
     * Status codes stored in mResponseStatus; an int field starts at 0, so UNPROCESSED is also the
     * value before setResponseStatus is called.
     */
    public static final int UNPROCESSED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int PENDING = 3;
    public static final String FAILED_STR = "FAILED";
    private static final String SUCCESS_STR = "SUCCESS";
    private static final String PENDING_STR = "PENDING";
    public Plan mPlan;
    private int mResponseStatus;
    private int mRechargeAmount;
    private String mPlanType;

    public PlanWrapper(Plan plan, int moneyof) {
        mPlan = plan;
        mRechargeAmount = moneyof;
    }

    public int getRechargeAmount() {
        return mRechargeAmount;
    }

    public void setPlanType(String planType) {
        mPlanType = planType;
    }

    public String getPlanType() {
        return mPlanType;
    }

    /**
     * Matching ignores case, so "success" gives SUCCESS, "Pending" gives PENDING, null gives
     * UNPROCESSED and any other text, such as "declined", gives FAILED.
     */
    public void setResponseStatus(String status, boolean isrecharge, String type) {
        String result;
        if (status == null) {
            mResponseStatus = UNPROCESSED;
            result = "unprocessed";
        } else if (SUCCESS_STR.equalsIgnoreCase(status)) {
            mResponseStatus = SUCCESS;
            result = SUCCESS_STR;
        } else if (PENDING_STR.equalsIgnoreCase(status)) {
            mResponseStatus = PENDING;
            result = PENDING_STR;
        } else {
            mResponseStatus = FAILED;
            result = FAILED_STR;
        }
        Map eventProperties = new HashMap<>();
        // type prefixes both the attribute key and the event name, and isrecharge selects the
        // name; for example, type "DTH" with isrecharge true logs "DTH recharge result_event". A
        // null type appears as "null" in these strings.
        eventProperties.put(type + " recharge result attribute", result);
        if (isrecharge) {
            OMSessionInfo.getInstance().tagEvent(type + " recharge result_event", eventProperties);
        } else {
            OMSessionInfo.getInstance().tagEvent(type + " bill pay result_event", eventProperties);
        }
    }

    public int getResponseStatus() {
        return mResponseStatus;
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
        return (obj != null && (obj instanceof PlanWrapper) &&
                (((PlanWrapper) obj).mRechargeAmount == this.mRechargeAmount));
    }

    @Override
    public int hashCode() {
        return this.mRechargeAmount;
    }

    /**
     * Reads values in writeToParcel's order. The rebuilt Plan has only rechargeAmount set, and the
     * response status returns to UNPROCESSED.
     */
    protected PlanWrapper(Parcel in) {
        mRechargeAmount = in.readInt();
        mPlanType = in.readString();
        mPlan = new Plan();
        mPlan.rechargeAmount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRechargeAmount);
        dest.writeString(mPlanType);
        // mPlan must be non-null when writing, or this line throws.
        dest.writeString(mPlan.rechargeAmount);
    }
}
