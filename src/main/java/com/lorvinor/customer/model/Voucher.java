/*
 * Voucher data bound from JSON by Gson and marked for Parceler; the JSON key header fills title.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Voucher {

    @SerializedName("header")
    public String title;

    @SerializedName("status")
    public String status;

    @SerializedName("status_text")
    public String statusText;

    @SerializedName("deeplink")
    public String deeplink;
}
