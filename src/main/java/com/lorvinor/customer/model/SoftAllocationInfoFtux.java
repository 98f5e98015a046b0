package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import yoda.rearch.models.track.SoftAllocationIntro;

/**
 * Gson model. ftux is a nested object parsed into SoftAllocationIntro; the string fields stay null
 * when absent.
 */
public class SoftAllocationInfoFtux {

    @SerializedName("directions_txt")
    public String directionsTxt;

    @SerializedName("call_support")
    public String callSupport;

    @SerializedName("ftux")
    public SoftAllocationIntro softAllocationIntro;

    @SerializedName("time_rem")
    public String timeRemaining;

    @SerializedName("otp")
    public String otp;

    @SerializedName("otp_msg")
    public String otpMsg;
}
