package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/** The corporate balance answer: the user's remaining corporate balance. */
public class CorpBalanceWrapper {

    /** The balance part of the answer. */
    public static class CorpBalanceResponse {
        @SerializedName("corp_balance")
        private String corpBalance;

        public String getCorpBalance() {
            return corpBalance;
        }
    }

    private String status;

    @SerializedName("response")
    public CorpBalanceResponse mCorpBalanceResponse;

    public String getStatus() {
        return status;
    }
}
