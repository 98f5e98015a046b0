package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

import java.util.List;

/**
 * The details of a shuttle pass: its rows, price, validity and rides, and whether it can be
 * rescheduled or cancelled.
 */
public class ShuttlePassDetailsResponse extends StatusResponse {

    @SerializedName("response")
    public PassDetails response;

    public static class PassDetails {

        @SerializedName("pass_details_list")
        public List<PassDetailItem> passDetailsList;

        @SerializedName("reschedule_info")
        public RescheduleInfo rescheduleInfo;

        @SerializedName("can_reschedule")
        public boolean canReschedule;

        @SerializedName("cancel_pass_msg")
        public String cancelPassMsg;

        @SerializedName("can_cancel_pass")
        public boolean canCancelPass;

        @SerializedName("pass_price")
        public String passPrice;

        @SerializedName("pass_validity_header")
        public String passValidityHeader;

        @SerializedName("pass_validity")
        public String passValidity;

        @SerializedName("pass_rides")
        public String passRides;
    }

    /** One row of the details: a label, a value, and a struck-through old value if any. */
    public static class PassDetailItem {

        @SerializedName("left_text")
        public String leftText;

        @SerializedName("right_text")
        public String rightText;

        @SerializedName("cross_text")
        public String crossText;
    }

    /** The current times of the pass, shown with the reschedule action. */
    public static class RescheduleInfo {

        @SerializedName("msg")
        public String msg;

        @SerializedName("depart_at")
        public String departAt;

        @SerializedName("return_at")
        public String returnAt;
    }
}
