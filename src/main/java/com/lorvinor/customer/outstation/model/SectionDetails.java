/*
 * Gson model for a titled section carrying a Coupon and a list of lists of FareDetail, with JSON
 * keys mapped via SerializedName onto differently named fields.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionDetails {

    @SerializedName("coupon")
    public Coupon couponInfo;
    @SerializedName("title")
    public String sectionTitle;
    @SerializedName("details")
    public List<List<FareDetail>> sectionDetails;

    public static class Coupon {
        @SerializedName("value")
        public String fareValue;
        @SerializedName("text")
        public String fareText;
        @SerializedName("sub_text")
        public String fareSubText;

    }

}
