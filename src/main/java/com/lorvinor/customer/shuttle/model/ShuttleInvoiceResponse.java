package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to mailing a shuttle invoice: the status, and on success the message to show; on
 * failure a header and reason.
 */
public class ShuttleInvoiceResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("reason")
    private String reason;

    @SerializedName("response")
    private InvoiceResult response;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }

    public InvoiceResult getResponse() {
        return response;
    }

    /** The success message of a mailed invoice. */
    public static class InvoiceResult {

        @SerializedName("success")
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
