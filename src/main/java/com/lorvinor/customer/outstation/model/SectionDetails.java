package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

import java.util.List;

public class SectionDetails {

    @c("coupon")
    public Coupon couponInfo;
    @c("title")
    public String sectionTitle;
    /**
     * Rows of fare details. The parcel keeps null outer and inner lists distinct from empty ones.
     */
    @c("details")
    public List<List<FareDetail>> sectionDetails;

    public static class Coupon {
        @c("value")
        public String fareValue;
        @c("text")
        public String fareText;
        @c("sub_text")
        public String fareSubText;

    }

}
