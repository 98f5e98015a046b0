/*
 * Gson model of a pass purchase response: header, sub-header, body and auto-renew texts, an
 * optional referral strip, and the pass details.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

/**
 * Model class for holding data related to notify purchase API
 */
public class NotifyPassPurchase implements Validatable {
    @SerializedName(value = "autorenew_text")
    public String autoRenewText;

    @SerializedName("referral_strip")
    public ReferralStripModal mReferralStripModal;

    @SerializedName("header")
    public String header;

    @SerializedName("pass_details")
    public PassModel passDetails;

    @SerializedName("text")
    public String text;

    @SerializedName("sub_header")
    public String subHeader;

    @Override
    public boolean isValid() {
        // Only passDetails decides validity; missing texts or referral strip do not make the
        // response invalid.
        return passDetails != null;
    }
}
