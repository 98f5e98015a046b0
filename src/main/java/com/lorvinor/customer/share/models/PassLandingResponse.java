package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The share pass home: the user's passes, the header texts, the menu (buy, refer, register...),
 * whether the pass history is offered, the referral strip and the benefits block.
 */
public class PassLandingResponse {

    @SerializedName("pass_details")
    public ArrayList<PassModel> passDetails;

    @SerializedName("header")
    public String mHeader;

    @SerializedName("sub_header")
    public String mSubHeader;

    @SerializedName("menu_items")
    public ArrayList<SharePassMenuItem> mSharePassMenuItems;

    @SerializedName("show_history")
    public boolean mShowHistory;

    @SerializedName("referral_strip")
    public ReferralStripModal mReferralStripModal;

    @SerializedName("intro_block")
    public SharePassIntroBlock mSharePassIntroBlock;
}
