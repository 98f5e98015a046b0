/*
 * Gson model for the soft allocation payload, where each field takes the JSON key in its
 * @SerializedName, for example time_rem into remainingTime and message into softAllocationMessage.
 * timer_duration and timer_feed are ints; the rest are strings.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class SoftAllocationInfo {

    @SerializedName("sub_title1")
    public String subTitle1;

    @SerializedName("time_rem")
    public String remainingTime;

    @SerializedName("cat_name")
    public String categoryName;

    @SerializedName("sub_title2")
    public String subTitle2;

    @SerializedName("timer_duration")
    public int timerDuration;

    @SerializedName("call_support")
    public String supportNumber;

    @SerializedName("timer_feed")
    public int timerFeed;

    @SerializedName("timer_text")
    public String timerText;

    @SerializedName("title1")
    public String title1;

    @SerializedName("title2")
    public String title2;

    @SerializedName("message")
    public String softAllocationMessage;
}
