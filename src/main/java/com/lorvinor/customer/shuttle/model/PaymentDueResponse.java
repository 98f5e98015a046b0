package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to paying an outstanding due: a status ("SUCCESS" when paid) and the title and text
 * the screen shows for it.
 */
public class PaymentDueResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private PaymentDueDetails response;

    public String getStatus() {
        return status;
    }

    public PaymentDueDetails getResponse() {
        return response;
    }

    public static class PaymentDueDetails {

        @SerializedName("title")
        private String title;

        @SerializedName("text")
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
