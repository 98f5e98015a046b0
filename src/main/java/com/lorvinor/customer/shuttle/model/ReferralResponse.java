/*
 * Gson fills this from a referral reply. A status sits beside a ReferralData under "response",
 * which holds the invite texts, the user's code, one ready text per share channel plus an email
 * subject, the share header, footer and link, and the self-serve endpoint. Every field is public,
 * with no setters or logic, so absent keys simply stay null.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The shuttle pass referral: the invite texts, the user's code and the content to share on each
 * channel, and the self-serve page that tells how it works.
 */
public class ReferralResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("response")
    public ReferralData response;

    public static class ReferralData {

        @SerializedName("invite_header_text")
        public String inviteHeaderText;

        @SerializedName("invite_msg")
        public String inviteMsg;

        @SerializedName("referral_code")
        public String referralCode;

        @SerializedName("invite_button_label")
        public String inviteButtonLabel;

        /**
         * Each channel has its own field and key, so adding a channel means adding both here.
         */
        @SerializedName("fb_content")
        public String fbContent;

        @SerializedName("twitter_content")
        public String twitterContent;

        @SerializedName("sms_content")
        public String smsContent;

        @SerializedName("fbm_content")
        public String fbmContent;

        @SerializedName("email_subject")
        public String emailSubject;

        @SerializedName("email_content")
        public String emailContent;

        @SerializedName("whatsapp_content")
        public String whatsappContent;

        @SerializedName("share_header")
        public String shareHeader;

        @SerializedName("share_footer")
        public String shareFooter;

        @SerializedName("share_link")
        public String shareLink;

        @SerializedName("self_serve_endpoint")
        public String selfServeEndpoint;
    }
}
