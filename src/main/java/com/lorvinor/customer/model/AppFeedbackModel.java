/*
 * Carries the settings for the app feedback card, read by Gson from snake_case JSON keys. The
 * counts default to zero and the titles to null when a key is absent.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class AppFeedbackModel {
    @SerializedName("shown_count")
    public int cardShownCount;

    @SerializedName("threshold_days")
    public int thresholdDays;

    @SerializedName("card_title")
    public String cardTitle;

    @SerializedName("card_positive_title")
    public String cardPositiveTitle;

    @SerializedName("card_negative_title")
    public String cardNegativeTitle;
}
