package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to mailing the invoice of a shuttle ride: its status and, on success, the message to
 * show; otherwise a header and the reason.
 */
public class ShuttleInvoiceResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("reason")
    private String reason;

    @SerializedName("response")
    private InvoiceInfo response;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }

    public InvoiceInfo getResponse() {
        return response;
    }

    /**
     * The message of a mailed invoice.
     */
    public static class InvoiceInfo {

        @SerializedName("success")
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
