package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * KYC prompt details; Gson fills them from the server's snake_case keys.
 */
public class KYCDetail {
    /**
     * This flag is true when KYC is required for that particular user
     */
    @SerializedName("do_kyc")
    public boolean kycRequired;

    /**
     * KYC Action URL action to be taken.
     */
    @SerializedName("action")
    public String kycActionUrl;
    /**
     * KYC Action Text : what to display on screen as action.
     */
    @SerializedName("action_text")
    public String kycActionText;
    /**
     * KYC Header Text: text to display as header on screen.
     */
    @SerializedName("header")
    public String kycHeader;
    /**
     * KYC Message Text : which message to display for particular header.
     */
    @SerializedName("text")
    public String kycMessage;

    /**
     * OM Tag to track KYC page related operations.
     */
    @SerializedName("om_tag")
    public String omTag;

    public HashMap<String , String> attr;

    @SerializedName("is_not_full_kyc")
    public boolean isNotFullKyc;

}
