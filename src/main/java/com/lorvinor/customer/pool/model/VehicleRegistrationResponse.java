package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to registering a car: its status and the message shown (header and body).
 */
public class VehicleRegistrationResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private Message message;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {
        @SerializedName("header")
        private String header;

        @SerializedName("body")
        private String body;

        public String getHeader() {
            return header;
        }

        public String getBody() {
            return body;
        }
    }
}
