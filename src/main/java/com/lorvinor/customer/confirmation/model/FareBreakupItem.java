package com.lorvinor.customer.confirmation.model;

import android.text.TextUtils;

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
     * What tapping the row does: open a nested bill ("dialogue") or a link ("link").
     */
    @SerializedName("action_info")
    public ActionInfo mActionInfo;

    /**
     * A row with neither a label nor an amount, such as the blank separator the fare breakup
     * dialog puts between groups, is not valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mDisplayName) || !TextUtils.isEmpty(mAmount);
    }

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
