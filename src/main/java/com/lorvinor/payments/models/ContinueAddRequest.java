package com.lorvinor.payments.models;

/**
 * Only the implicit no-arg constructor exists, and the parcel reader sets fields directly.
 */
public class ContinueAddRequest {

    @kj.c_2("identify_data")
    public IdentifyData identifyData;

    @kj.c_2("challenge_data")
    public ChallengeRequestData challengeRequestData;

    @kj.c_2("user_id")
    public String userId;

    @kj.c_2("auth_id")
    public String authId;

    public static class ChallengeRequestData {

        @kj.c_2("txn_status")
        public String transactionStatus;

    }
}
