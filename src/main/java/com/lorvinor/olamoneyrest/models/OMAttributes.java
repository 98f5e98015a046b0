/*
 * Gson model of a user's credit attributes, plus enums that name credit states, card-show modes,
 * credit segments and onboarding cards. The JSON fields arrive as raw strings and numbers. Nothing
 * in this class converts credit, cardShow or segmentType into the matching enums.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class OMAttributes {

    /**
     * Each card carries its display texts and a flag. The four onboarding flags equal the names of
     * the CreditSegmentEnum constants, so CreditSegmentEnum.valueOf(flag) gives the matching
     * segment.
     */
    public enum WhichCardEnum {
        OnBoardingCardHFOM("Spend today, Pay once in 15 days", "Use Postpaid and get one bill for all your rides", "GET", "highfreq_om"),
        OnBoardingCardHFC("Spend today, Pay once in 15 days", "Use Postpaid and get one bill for all your rides", "GET", "highfreq_cash"),
        OnBoardingCardHFOMOS("Spend today, Pay once in 15 days", "Use Postpaid and get one bill for all your rides", "GET", "highfreq_om_os"),
        OnBoardingCardHFCOS("Spend today, Pay once in 15 days", "Use Postpaid and get one bill for all your rides", "GET", "highfreq_cash_os"),
        /**
         * RecoverySoft and None carry empty strings for every text and for the flag, so their flag
         * matches no CreditSegmentEnum constant.
         */
        RecoverySoft("", "", "", ""),
        None("", "", "", "");

        public String primaryText;
        public String secondaryText;
        public String buttonText;
        public String flag;

        WhichCardEnum(String primaryText, String secondaryText, String buttonText, String flag) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.buttonText = buttonText;
            this.flag = flag;
        }
    }

    public enum CardShowEnum {
        force,
        soft,
        none
    }

    public enum CreditEnum {
        none,
        enabled,
        accepted,
        declined,
        dismissed,
        timeout
    }

    public enum CreditSegmentEnum {
        highfreq_om,
        highfreq_cash,
        highfreq_om_os,
        highfreq_cash_os
    }

    /**
     * Held as a String rather than a CreditEnum, so a value the enum does not list still
     * deserializes instead of becoming null.
     */
    @SerializedName("omCredit")
    public String credit;

    @SerializedName("omSegType")
    public String segmentType;

    @SerializedName("omCrLimit")
    public long creditLimit;

    @SerializedName("omOutBal")
    public long outBalance;

    @SerializedName("omOsStartDt")
    public long startDate;

    @SerializedName("omCardShow")
    public String cardShow;

    @SerializedName("omBillCycle")
    public long billingCycle;
}
