/*
 * Carries a signed-in user's profile as Gson maps it from JSON: contact data, wallet balance,
 * verification and two-factor flags, dialing and country codes, and links to terms, privacy policy
 * and data-privacy settings. The core contact and balance fields are package-private behind
 * accessors. The account-setup, email, two-factor and link fields are public and read directly.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import yoda.ui.profile.RtfInfo;

public class PersonalDetails {

    /**
     * Fields without SerializedName take their JSON names from Gson's field naming policy, which
     * by default is the field name itself (email, mobile, name, balance, verified).
     */
    String email;
    String mobile;
    String name;

    float balance;

    boolean verified;

    @SerializedName("referral_code")
    String referralCode;

    @SerializedName("balance_notify_limit")
    int balanceNotifyLimit;

    @SerializedName("emergency_contact_count")
    int emergencyContactCount;

    @SerializedName("setup_pwd")
    public boolean setUpPassword;

    @SerializedName("dummy_email")
    public boolean isDummyEmail;

    @SerializedName("temp_email")
    public String tempEmail;

    @SerializedName("email_verified")
    public boolean isEmailVerified;

    @SerializedName("setup_account")
    public boolean setUpAccount;

    @SerializedName("is_2fa_whitelisted_user")
    public boolean is2faWhitelistedUser;


    /**
     * The JSON key begins with a digit, which no Java identifier may do, so the annotation is the
     * only way to bind it.
     */
    @SerializedName("2fa_enabled")
    public boolean twoFaEnabled;

    @SerializedName("dialing_number")
    public String dialingNumber;

    @SerializedName("dialing_code")
    public String dialingCode;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("rtf_info")
    public RtfInfo rtfInfo;

    @SerializedName("terms_of_service")
    public String termsOfServiceUrl;

    @SerializedName("privacy_policy")
    public String privacyPolicyUrl;

    @SerializedName("data_privacy_info")
    public DataPrivacyInfo dataPrivacyInfo;

    /**
     * The balance is kept as a float and rounded half up here. For example, 12.5 gives 13, 12.4
     * gives 12 and -2.5 gives -2.
     */
    public int getBalance() {
        return Math.round(balance);
    }

    public String getEmail() {
        return email;
    }

    public int getEmergencyContactCount() {
        return emergencyContactCount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * The int is widened to float. Every int up to 16,777,216 in magnitude converts exactly, so
     * getBalance then returns the same value.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Nested object read from data_privacy_info: a switch for the data-and-privacy option and the
     * url it opens.
     */
    public static class DataPrivacyInfo {
        @SerializedName("enabled")
        public boolean dataAndPrivacyEnabled;
        @SerializedName("url")
        public String dataAndPrivacyUrl;
    }
}
