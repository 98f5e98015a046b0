/*
 * Consent prompt texts (header, body and two button titles) filled from JSON by Gson keys and made
 * parcelable through Parceler's generated wrapper.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MarketingConsentSignUp {
    @SerializedName("marketing_negative")
    public String negativeButtonTitle;
    @SerializedName("header")
    public String header;
    @SerializedName("text")
    public String bodyText;
    @SerializedName("marketing_positive")
    public String positiveButtonTitle;


}
