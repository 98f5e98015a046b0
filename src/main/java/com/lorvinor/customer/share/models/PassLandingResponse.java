package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The pass landing screen's answer: the user's passes, the menu rows, the header texts, whether
 * the history item shows, the benefits block and the referral strip.
 */
public class PassLandingResponse {
    @SerializedName("show_history")
    public boolean mShowHistory;

    @SerializedName("pass_details")
    public ArrayList<PassModel> passDetails;

    @SerializedName("menu_items")
    public ArrayList<SharePassMenuItem> mSharePassMenuItems;

    @SerializedName("header")
    public String mHeader;

    @SerializedName("sub_header")
    public String mSubHeader;

    @SerializedName("referral_strip")
    public ReferralStripModal mReferralStripModal;

    @SerializedName("intro_block")
    public SharePassIntroBlock mSharePassIntroBlock;
}
