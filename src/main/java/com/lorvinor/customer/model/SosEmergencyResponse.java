/*
 * Gson model for emergency SOS settings: an enable flag, sos_text, sos_number and a long
 * threshold.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class SosEmergencyResponse {
    @SerializedName("enable")
    public boolean enable;

    @SerializedName("sos_text")
    public String sosText;

    @SerializedName("sos_number")
    public String sosNumber;

    @SerializedName("threshold")
    public long threshold;
    
}
