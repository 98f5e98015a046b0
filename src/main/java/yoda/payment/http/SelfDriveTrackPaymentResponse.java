/*
 * Gson-mapped payload of the self-drive payment tracking call: a nested booking plus nca, with
 * pickupTime read from JSON key pickup_time.
 */
package yoda.payment.http;

import com.google.gson.annotations.SerializedName;

public class SelfDriveTrackPaymentResponse {
    public SelfDriveBookingResponse booking;
    public String nca;

    public static class SelfDriveBookingResponse {
        @SerializedName("pickup_time") public String pickupTime;
        public String variant;
        public String id;
        public String state;
        public String tenant;
    }
}
