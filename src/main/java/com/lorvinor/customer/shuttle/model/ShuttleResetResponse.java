package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to resetting a shuttle ticket's QR code: its status and, on success, the message to
 * show; otherwise a toast or a header and text with the reason.
 */
public class ShuttleResetResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("toast")
    private String toast;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("reason")
    private String reason;

    @SerializedName("response")
    private ResetInfo response;

    public String getStatus() {
        return status;
    }

    public String getToast() {
        return toast;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getReason() {
        return reason;
    }

    public ResetInfo getResponse() {
        return response;
    }

    /**
     * The result of a successful reset.
     */
    public static class ResetInfo {

        @SerializedName("msg")
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
