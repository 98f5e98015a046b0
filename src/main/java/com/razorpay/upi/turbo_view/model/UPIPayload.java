/*
 * Serializable holder for the values of a UPI flow request: key, customer id, handle and mobile
 * number, plus the action type, data and package name set afterwards.
 */
package com.razorpay.upi.turbo_view.model;

import com.razorpay.upi.turbo_view.UpiFlow;

import java.io.Serializable;

public class UPIPayload implements Serializable {

    private UpiFlow actionType;
    private String data;
    private String packageName;
    private String key;
    private String custId;
    private String handle;
    private String mobileNumber;
    /**
     * key, custId and handle have no setters, so this constructor is the only way to fill them;
     * actionType, data and packageName stay null until set.
     */
    public UPIPayload(String key, String custId, String handle, String mobileNumber) {
        this.key=key;
        this.custId =custId;
        this.handle = handle;
        this.mobileNumber = mobileNumber;
    }

    public UpiFlow getActionType() {
        return actionType;
    }

    public String getCustId() {
        return custId;
    }

    public String getData() {
        return data;
    }

    public String getHandle() {
        return handle;
    }

    public String getKey() {
        return key;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setActionType(UpiFlow actionType) {
        this.actionType = actionType;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Leaves every field null; only mobile number, action type, data and package name can be
     * filled afterwards.
     */
    public UPIPayload(){

    }
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    }
