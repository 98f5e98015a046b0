package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Shown while a booking is being re-allotted to another cab.
 */
public class ReAllotmentInfo {

    @SerializedName("reallotment_text")
    public String reAllotmentText;
}
