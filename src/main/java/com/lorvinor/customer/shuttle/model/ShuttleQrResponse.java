package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The QR code screen's answer: the Base64 image, the texts above and below it, the url to download
 * it from, and whether referral and QR reset are offered.
 */
public class ShuttleQrResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("response")
    public QrDetails response;

    public static class QrDetails {

        @SerializedName("top_text")
        public String topText;

        @SerializedName("bottom_text")
        public String bottomText;

        @SerializedName("qr_code")
        public String qrCode;

        @SerializedName("download_url")
        public String downloadUrl;

        @SerializedName("referral_enable")
        public boolean referralEnable;

        @SerializedName("referral_click_text")
        public String referralClickText;

        @SerializedName("referral_msg")
        public String referralMsg;

        @SerializedName("reset_enable")
        public boolean resetEnable;
    }
}
