package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/**
 * The answer to cancelling a shuttle booking or pass: its status, text and header (a failure's),
 * and for a pass the title and text of what the cancellation means.
 */
public class ShuttleCancelResponse extends StatusResponse {

    @SerializedName("response")
    public CancelInfo response;

    /**
     * What a pass cancellation means for the user.
     */
    public static class CancelInfo {

        @SerializedName("title")
        public String title;

        @SerializedName("text")
        public String text;
    }
}
