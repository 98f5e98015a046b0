/*
 * Gson model of a referral strip: call-to-action text, header and sub header strings, plus the
 * offers response read from the "referral_details" key.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.OffersResponse;

public class ReferralStripModal {

    @SerializedName("cta_text")
    public String mCtaText;

    @SerializedName("header")
    public String mHeader;

    @SerializedName("sub_header")
    public String mSubHeader;

    @SerializedName("referral_details")
    public OffersResponse mOffersResponse;


}
