package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A shuttle booking as the server tells of it: its ride number (srn), a header and text to show,
 * and for the call-support dialog of the track screen its title, message and the reasons offered.
 */
public class ShuttleResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private ShuttleData response;

    public String getStatus() {
        return status;
    }

    public ShuttleData getResponse() {
        return response;
    }

    /** A SUCCESS answer with its booking. */
    public boolean isValid() {
        return "SUCCESS".equals(status) && response != null;
    }

    public static class ShuttleData {

        @SerializedName("srn")
        private int srn;

        @SerializedName("header")
        public String header;

        @SerializedName("text")
        private String text;

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        @SerializedName("reasons")
        private ArrayList<String> reasons;

        public int getSrn() {
            return srn;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public ArrayList<String> getReasons() {
            return reasons;
        }
    }
}
