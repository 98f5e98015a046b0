/*
 * Gson model of a ride's billing section: distance, time, fares, savings and notes arrive as
 * display strings and are returned unparsed. Fare breakup is nested: each FareBreakUp has a
 * header, rows that are lists of FareBreakupItem, and a BreakupDetail footer. Apart from the two
 * public fields, values come in only through deserialization, since the class has no setters, and
 * any absent key leaves its field null or false.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.confirmation.model.FareBreakupItem;

import java.util.ArrayList;
import java.util.List;

public class BillingDetails {
    private String distance;
    private String time;
    /**
     * Kept as the server's display string; no arithmetic is done on it here.
     */
    @SerializedName("total_fare")
    private String totalFare;
    @SerializedName("fare_breakup")
    private List<FareBreakUp> fareBreakup;
    @SerializedName("surcharge_text")
    private String surchargetext;
    @SerializedName("total_savings")
    private String totalsavings;
    @SerializedName("savings_percent")
    private String savingpercent;
    /**
     * Null when billing_note is absent; each entry is one note string as sent.
     */
    @SerializedName("billing_note")
    private List<String> billingNote;
    @SerializedName("correction_text")
    private String correctionText;
    @SerializedName("know_more_url")
    private String knowMoreUrl;


    /**
     * Primitive, so an absent key reads as false.
     */
    @SerializedName("suppress_meter_layout")
    public boolean suppressMeterLayout;


    public List<String> getBillingNote() {
        return billingNote;
    }

    public String getCorrectionText() {
        return correctionText;
    }

    public String getDistance() {
        return distance;
    }

    public List<FareBreakUp> getFareBreakup() {
        return fareBreakup;
    }

    public String getKnowMoreUrl() {
        return knowMoreUrl;
    }

    public String getSavingpercent() {
        return savingpercent;
    }

    public String getSurchargetext() {
        return surchargetext;
    }

    public String getTime() {
        return time;
    }

    public String getTotalFare() {
        return totalFare;
    }

    public String getTotalsavings() {
        return totalsavings;
    }

    @SerializedName("billing_text")
    private String billingText;

    private String currency;

    @SerializedName("discount_text")
    private String discountText;

    @SerializedName("saving_type")
    public String savingType;

    public String getBillingText() {
        return billingText;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDiscountText() {
        return discountText;
    }


    /**
     * One labelled amount line, used as the footer of a FareBreakUp; isRed comes from label_red
     * and is false when absent.
     */
    public static class BreakupDetail {

        @SerializedName("display_name")
        private String displayName;
        @SerializedName("label_red")
        private boolean isRed;
        private String amount;

        public String getAmount() {
            return amount;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isRed() {
            return isRed;
        }
    }

    /**
     * displayName holds the breakup_details rows, each an ArrayList of FareBreakupItem; header and
     * footer are separate.
     */
    public static class FareBreakUp {
        private String header;
        @SerializedName("breakup_details")
        private List<ArrayList<FareBreakupItem>> displayName;
        private BreakupDetail footer;

        public List<ArrayList<FareBreakupItem>> getDisplayName() {
            return displayName;
        }

        public BreakupDetail getFooter() {
            return footer;
        }

        public String getHeader() {
            return header;
        }
    }
}
