/*
 * Gson target for the reply to adding a VPA: a top-level status plus a body under "response_hash"
 * that carries the new instrument's numeric id, its status and a pre-auth amount.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class AddVPAResponse {

    public String status;
    @SerializedName("response_hash")
    public AddVpaBody responseBody;

    public static class AddVpaBody {

        @SerializedName("id")
        public long instrumentId;
        public String status;
        public Attributes attributes;

    }

    public static class Attributes {

        @SerializedName("pre_auth_amount")
        public String preAuthAmount;

    }
}
