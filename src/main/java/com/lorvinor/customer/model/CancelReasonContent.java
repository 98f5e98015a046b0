/*
 * Holds the header, message and call-to-action texts shown for one cancel reason.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class CancelReasonContent {
    public String header;
    @SerializedName("msg")
    public String msg;
    @SerializedName("cta")
    public String cta;
    @SerializedName("cta_text")
    public String ctaText;
}
