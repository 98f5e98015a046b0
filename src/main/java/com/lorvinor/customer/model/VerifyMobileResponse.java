/*
 * Holds the reply to a mobile number check, bound from JSON by Gson through the SerializedName
 * keys; fields without an annotation are matched by their own names. @Parcel lets it pass through
 * Android Parcels. The Parcelable classes copy only the fields they list, so a field added here
 * must also be added to both their write and read at the same position.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

import org.parceler.Parcel;

import yoda.utils.ObjectsUtils;

@Parcel
public class VerifyMobileResponse implements Validatable {

    public String mobile;
    public String reason;

    @SerializedName("gdpr_compliance")
    public boolean isGdprCompliance;

    @SerializedName("gdpr_info")
    public GdprInfo gdprInfo;

    public String status;
    public String header;
    public String title;
    public String text;

    @SerializedName("otp_text")
    public String otpText;

    public int timer;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("verification_id")
    public String verificationId;

    @SerializedName("is_new_user")
    public boolean isNewUser;

    @SerializedName("is_known_device")
    public boolean isKnownDevice;

    @SerializedName("is_banned")
    public boolean isBannedUser;

    @SerializedName("pwd_available")
    public boolean isPwdAvailable;

    @SerializedName("next_screen")
    public String nextScreen;

    @SerializedName("forgot_password")
    public boolean showForgotPassword;

    /**
     * Valid when status passes ObjectsUtils.isNotEmpty; no other field is checked.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    @Parcel
    public static class GdprInfo {

        @SerializedName("header")
        public String header;

        @SerializedName("text")
        public String text;

        @SerializedName("cta_positive_text")
        public String ctaPositiveText;

        @SerializedName("cta_negative_text")
        public String ctaNegativeText;

        /**
         * Key t2 fills privacyPolicyInfo while t1 fills termsOfServiceInfo; only these annotations
         * decide the binding.
         */
        @SerializedName("t2")
        public LinkInfo privacyPolicyInfo;

        @SerializedName("t1")
        public LinkInfo termsOfServiceInfo;

    }

    @Parcel
    public static class LinkInfo {
        @SerializedName("text")
        public String text;

        @SerializedName("link")
        public String link;
    }
}
