/*
 * Holds a general booking-related reply: status texts, the booking ID, wait screen messages, the
 * allocated ETA, demand timers, an error map and a retry-cancel value. Some fields are public and
 * others are reached through getters.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import com.lorvinor.annotations.Validatable;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.WaitScreenMessages;

public class BasicResponse implements Validatable {

    @SerializedName("request_type") public String requestType;
    public String status;
    public String header;
    public String reason;
    public String text;

    @SerializedName("booking_id") public String bookingId;

    @SerializedName("waitscreen_messages")
    private ArrayList<WaitScreenMessages> mWaitScreenMessages;

    @SerializedName("allocated_eta") public int allocated_eta;

    /**
     * Stored as it arrives from JSON, and scaled only when read through getRetryCancelDisable.
     */
    @SerializedName("retry_cancel_disable")
    private long retryCancelDisable;

    public String getBookingId() {
        return bookingId;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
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

    /**
     * Stays null when the reply has no error object.
     */
    public HashMap<String, String> error;

    @SerializedName("dq_timers")
    public ArrayList<DemandTimer> demandTimers;

    /**
     * Every instance counts as valid whatever its fields hold, including a null status or booking
     * ID.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public ArrayList<WaitScreenMessages> getWaitscreenMessages() {
        return mWaitScreenMessages;
    }

    /**
     * Multiplies the raw value by 1000, so 5 becomes 5000, and an absent field gives 0.
     */
    public long getRetryCancelDisable() {
        return retryCancelDisable * 1000;
    }

}
