package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.login.ReactivateInfo;
import yoda.ui.profile.RtfInfo;
import yoda.utils.ObjectsUtils;

/**
 * Reply to a password login (v3/user/login) or to the e-mail verification poll. On SUCCESS it
 * carries the user and the session tokens; on FAILURE a header, text and reason to show.
 */
public class LoginResponse implements Validatable {

    public String status;
    public String reason;
    public String header;
    public String text;

    @SerializedName("user_id")
    String userId;

    @SerializedName("ext_user_id")
    String extUserId;

    @SerializedName("referral_code")
    String referralCode;

    String phone;
    String email;
    String name;

    @SerializedName("ola_money_balance")
    float olaMoneyBalance;

    @SerializedName("session")
    AuthTokenSession authTokenSession;

    @SerializedName("auth_key")
    public String authKey;

    /** Boxed: an absent key leaves null, which does not block the login. */
    @SerializedName("login_allowed")
    public Boolean loginAllowed;

    @SerializedName("is_banned")
    public boolean isBannedUser;

    @SerializedName("deviceid_mandatory")
    public Boolean deviceIdMandatory;

    @SerializedName("location_mandatory")
    public Boolean locationMandatory;

    @SerializedName("rtf_info")
    public RtfInfo rtfInfo;

    @SerializedName("reactivate_info")
    public ReactivateInfo reactivateInfo;

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public String getExternalUserId() {
        return extUserId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /** Rounded to whole units. */
    public int getOlaMoneyBalance() {
        return Math.round(olaMoneyBalance);
    }

    public AuthTokenSession getAuthTokenExpireSession() {
        return authTokenSession;
    }
}
