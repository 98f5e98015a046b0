package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to adding a card: its status ("SUCCESS", "IDENTIFY", "CHALLENGE" or a failure), the
 * texts of a failure, and the data of the authentication step that comes next.
 */
public class PaymentAuthResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("header")
    public String header;
    @SerializedName("failure_reason")
    public String failureReason;
    @SerializedName("failure_text")
    public String failureText;
    @SerializedName("auth_id")
    public String authId;
    @SerializedName("identify_data")
    public IdentifyData identifyData;
    @SerializedName("challenge_data")
    public ChallengeResponseData challengeResponseData;
}
