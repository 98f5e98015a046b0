/*
 * Gson-mapped referrer details with read-only getters; isValid() accepts it only when referrer
 * name, referral code and referral text are all present.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class ReferrerInfoResponse implements Validatable {
    private String status;
    @SerializedName("referral_text")
    private String referralText;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("referrer_name")
    private String referrerName;
    @SerializedName("request_type")
    private String requestType;

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralText() {
        return referralText;
    }

    public String getReferrerName() {
        return referrerName;
    }

    public String getStatus() {
        return status;
    }


    /**
     * status and requestType play no part; a response with a code and text but no referrer name,
     * for example, is invalid, each check going through ObjectsUtils.isNotEmpty.
     */
    @Override
    public boolean isValid() {
        if (ObjectsUtils.isNotEmpty(referrerName) && ObjectsUtils.isNotEmpty(referralCode) && ObjectsUtils.isNotEmpty(referralText)) {
            return true;
        } else {
            return false;
        }
    }

}
