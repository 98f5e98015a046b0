/*
 * Recharge entry where time is the createdAt value as a long and number is the serviceAccountId.
 * personInfo holds a styled SpannableString.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.text.SpannableString;

import com.google.gson.annotations.SerializedName;

public class RechargeTransaction {

    public String description;
    public String name;
    public String operatorId;
    public SpannableString personInfo;
    @SerializedName("createdAt")
    public long time;
    @SerializedName("serviceAccountId")
    public String number;
    public String personImage;
}
