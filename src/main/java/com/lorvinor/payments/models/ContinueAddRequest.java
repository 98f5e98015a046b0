/*
 * Holds a Gson-mapped request body of IdentifyData, a ChallengeRequestData carrying one
 * transaction status string, and user and auth id strings.
 */
package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

public class ContinueAddRequest {

    @SerializedName("identify_data")
    public IdentifyData identifyData;

    @SerializedName("challenge_data")
    public ChallengeRequestData challengeRequestData;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("auth_id")
    public String authId;

    public static class ChallengeRequestData {

        @SerializedName("txn_status")
        public String transactionStatus;

    }
}
