/*
 * Holds an offers and referral reply mapped from JSON by Gson through the @SerializedName keys.
 * Fields without an annotation, text and header, are matched by their own names. Package-private
 * fields are exposed through plain getters and are read and written directly by the Parcelable
 * wrapper in the same package. isValid gates use of a reply on it having a voucher list and a
 * status string.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

import com.lorvinor.annotations.Validatable;
import yoda.utils.StringUtils;

public class OffersResponse implements Validatable {
    /**
     * JSON key referrer_amount lands here, while referee_amount lands in refereeEarns; both are
     * ints.
     */
    @SerializedName("referrer_amount")
    public int referrerEarns;
    @SerializedName("sms_content")
    String smsContent;
    @SerializedName("referral_scheme_status")
    public String referralSchemeStatus;
    @SerializedName("twitter_content")
    String twitterContent;
    @SerializedName("fbm_content")
    String fbmContent;
    @SerializedName("email_content")
    String emailContent;
    @SerializedName("status")
    public String status;
    @SerializedName("fb_content")
    String fbContent;
    @SerializedName("invite_channel_title")
    public String inviteChannelTitle;
    @SerializedName("referral_code")
    String referralCode;
    @SerializedName("email_subject")
    String emailSubject;
    @SerializedName("share_button_enabled")
    boolean shareButtonEnabled;
    /**
     * get_more_coupons_text maps to getMoreMouponsText, which is a field, not an accessor.
     */
    @SerializedName("get_more_coupons_text")
    public String getMoreMouponsText;
    @SerializedName("referral_urls")
    public Map<String, String> referralUrls;
    public String text;
    @SerializedName("coupon_availability_text")
    String couponAvailabilityText;
    @SerializedName("referee_amount")
    public int refereeEarns;
    @SerializedName("acquire_coupon_text")
    String acquireCouponText;
    /**
     * JSON voucher_list maps to this list; isValid fails while it is null.
     */
    @SerializedName("voucher_list")
    public ArrayList<OfferItem> offersList;
    @SerializedName("whatsapp_content")
    String whatsappContent;
    public String header;
    @SerializedName("share_text")
    String shareText;
    @SerializedName("share_button_label")
    String shareButtonLabel;
    @SerializedName("request_type")
    public String requestType;
    @SerializedName("share_footer")
    String shareFooter;

    public String getAcquireCouponText() {
        return acquireCouponText;
    }

    public String getCouponAvailabilityText() {
        return couponAvailabilityText;
    }

    public String getEmailContent() {
        return emailContent;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getFbContent() {
        return fbContent;
    }

    public String getFbmContent() {
        return fbmContent;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getShareButtonLabel() {
        return shareButtonLabel;
    }

    public String getShareFooter() {
        return shareFooter;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getTwitterContent() {
        return twitterContent;
    }

    public String getWhatsappContent() {
        return whatsappContent;
    }

    /**
     * Returns the share_button_enabled flag, not referralSchemeStatus.
     */
    public boolean isReferralSchemeOn(){
        return shareButtonEnabled;
    }

    @Override
    public boolean isValid() {
        // A reply is valid only with a non-null voucher list and a status that
        // StringUtils.isValidString accepts. An empty list still passes.
        return (offersList != null && StringUtils.isValidString(status));
    }

}
