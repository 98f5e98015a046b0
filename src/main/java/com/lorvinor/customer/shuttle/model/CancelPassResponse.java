package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/**
 * What the cancel-pass screen shows before a pass is cancelled: a header, a description and the
 * reasons the user picks from.
 */
public class CancelPassResponse extends StatusResponse {

    @SerializedName("response")
    public CancelPassInfo response;

    public static class CancelPassInfo {

        @SerializedName("header")
        public String header;

        @SerializedName("description")
        public String description;

        @SerializedName("reasons")
        public CancelReason[] reasons;
    }

    public static class CancelReason {

        @SerializedName("reason_text")
        public String reasonText;
    }
}
