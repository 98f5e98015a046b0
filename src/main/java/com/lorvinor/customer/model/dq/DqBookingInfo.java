package com.lorvinor.customer.model.dq;

import com.google.gson.annotations.SerializedName;

/**
 * What the demand queue (retry) screen knows of the booking it waits for: whether it is a
 * "book any" booking.
 */
public class DqBookingInfo {

    @SerializedName("dq_book_any")
    public boolean dqBookAny;
}
