/*
 * Holds the reply to an OTP check, filled from JSON by Gson using the SerializedName keys, with
 * the other fields bound by their own names. It is not marked with Parceler's @Parcel. Fields
 * absent from the JSON keep Java defaults: null for strings, objects and the boxed Booleans, false
 * for primitive booleans, and zero for the numbers.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

import yoda.login.ReactivateInfo;
import yoda.rearch.models.emailverification.EmailVerificationScreenDetails;
import yoda.ui.profile.RtfInfo;
import yoda.utils.ObjectsUtils;

public class VerifyOTPResponse implements Validatable {

    public String phone;
    public String reason;
    public String name;
    public String email;

    @SerializedName("dialing_code")
    public String dialingCode;

    /**
     * This field is boxed, so a missing key leaves null, which differs from false; unboxing null
     * throws NullPointerException.
     */
    @SerializedName("deviceid_mandatory")
    public Boolean deviceIdMandatory;

    @SerializedName("ext_user_id")
    public String extUserId;

    @SerializedName("location_mandatory")
    public Boolean locationMandatory;

    public String status;

    @SerializedName("epoch_time")
    public String epochTime;

    public String header;
    public String text;

    @SerializedName("cta_text")
    public String ctaText;

    public boolean activated;

    @SerializedName("auth_key")
    public String authKey;

    @SerializedName("user_id")
    public String userId;

    public String city;

    @SerializedName("ola_money_balance")
    public float olaMoneyBalance;

    @SerializedName("rtf_info")
    public RtfInfo rtfInfo;

    @SerializedName("session")
    public AuthTokenSession authTokenSession;

    @SerializedName("payment_partner_id")
    public String paymentPartnerId;

    @SerializedName("email_placeholder_text")
    public String emailPlaceholderText;

    @SerializedName("unable_login_flow")
    public String unableLoginFlow;

    @SerializedName("login_allowed")
    public boolean loginAllowed;

    @SerializedName("is_banned")
    public boolean isBannedUser;

    /**
     * Its JSON key is camelCase, unlike the snake_case keys around it, and the JSON must use
     * exactly that spelling.
     */
    @SerializedName("referralCode")
    public String referralCode;

    @SerializedName("email_verification_screen_details")
    public EmailVerificationScreenDetails emailVerificationScreenDetails;

    @SerializedName("next_screen")
    public String nextScreen;

    @SerializedName("is_2fa")
    public boolean is2FA;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("reactivate_info")
    public ReactivateInfo reactivateInfo;

    @SerializedName("state_id")
    public int stateId;

    /**
     * Valid only when status passes ObjectsUtils.isNotEmpty, whatever the other fields hold.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }
}
