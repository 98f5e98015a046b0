/*
 * Gson-mapped content for a referral screen. It holds a header, a list of description lines with
 * their own header and call to action, share texts and an email subject, a referral code, and
 * earned and pending amounts. It also nests blocks for the apply-code card, contact sync and
 * invites. It has no logic, and every field is public and set directly.
 */
package yoda.ui.referral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApplyReferralCodeTemplateModel {
    @SerializedName("header")
    public String header;
    @SerializedName("desc")
    public ArrayList<String> desc;
    @SerializedName("share_header")
    public String shareHeader;
    @SerializedName("share_text")
    public String shareText;
    @SerializedName("share_email_subject")
    public String shareEmailSubject;
    @SerializedName("referral_code")
    public String referralCode;
    @SerializedName("apply_referral_code_card")
    public ApplyReferralCodeCardModel applyReferralCodeCard;
    @SerializedName("contact_sync_block")
    public ContactSyncModel contactSyncBlock;
    @SerializedName("desc_header")
    public String descHeader;
    @SerializedName("desc_cta")
    public String descCta;
    @SerializedName("earning_amount")
    public String earningAmount;
    @SerializedName("pending_amount")
    public String pendingAmount;
    @SerializedName("my_invites")
    public MyInvites myInvites;
}
