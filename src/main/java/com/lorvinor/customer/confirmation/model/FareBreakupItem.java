package com.lorvinor.customer.confirmation.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One row of a bill: its label and amount, an optional sub text, whether it is shown in red, its
 * kind (for example "refund") and the info lines shown when its info icon is tapped.
 */
public class FareBreakupItem {

    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("amount")
    public String mAmount;

    @SerializedName("sub_text")
    public String mSubText;

    @SerializedName("style")
    public String mStyle;

    /**
     * A missing label_red reads as false.
     */
    @SerializedName("label_red")
    public boolean mIsRed;

    @SerializedName("info_details")
    public ArrayList<InfoLink> infoLinkDetails;

    @SerializedName("type")
    public String type;

    @SerializedName("item_type")
    public String itemType;

    /**
     * One line of the info popup: its text, its value and its style ("bold" or plain).
     */
    public static class InfoLink {
        @SerializedName("text")
        public String text;

        @SerializedName("value")
        public String value;

        @SerializedName("style")
        public String style;
    }
}
