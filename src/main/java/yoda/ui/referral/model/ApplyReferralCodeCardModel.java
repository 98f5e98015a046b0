/*
 * Gson-mapped data for a card that invites the user to apply a referral code: a header, a
 * description, call-to-action text, an icon, and a nested header/description block.
 */
package yoda.ui.referral.model;

import com.google.gson.annotations.SerializedName;

public class ApplyReferralCodeCardModel {
    @SerializedName("header")
    public String header;
    @SerializedName("desc")
    public String desc;
    @SerializedName("cta_text")
    public String ctaText;
    @SerializedName("icon")
    public String icon;
    @SerializedName("apply_referral_code")
    public ApplyReferralCodeModel applyReferralCode;
}
