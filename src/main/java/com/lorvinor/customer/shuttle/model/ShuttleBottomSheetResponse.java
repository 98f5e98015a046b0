package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/**
 * The actions the track screen of a ticket or pass offers (its bottom sheet buttons and overflow
 * menu), the message of a pass cancellation and the pickup point to walk to.
 */
public class ShuttleBottomSheetResponse extends StatusResponse {

    @SerializedName("response")
    private BottomSheetData response;

    public BottomSheetData getResponse() {
        return response;
    }

    /** Valid with a SUCCESS status and a body. */
    public boolean isValid() {
        return "SUCCESS".equals(getStatus()) && response != null;
    }

    public static class BottomSheetData {

        @SerializedName("buttons")
        private ActionFlags buttons;

        @SerializedName("msg_data")
        public MessageData msgData;

        @SerializedName("pickup_location")
        private GeoPoint pickUpLocation;

        public ActionFlags getButtons() {
            return buttons;
        }

        public GeoPoint getPickUpLocation() {
            return pickUpLocation;
        }
    }

    /** Which actions are enabled. */
    public static class ActionFlags {

        @SerializedName("reschedule")
        private boolean reschedule;

        @SerializedName("saveqr")
        private boolean saveqr;

        @SerializedName("directions")
        private boolean directions;

        @SerializedName("cancel")
        private boolean cancel;

        @SerializedName("share")
        private boolean share;

        @SerializedName("resetqr")
        private boolean resetqr;

        @SerializedName("cancel_pass")
        public boolean cancelPass;

        @SerializedName("renew_pass")
        public boolean renewPass;

        public boolean isReschedule() {
            return reschedule;
        }

        public boolean isSaveqr() {
            return saveqr;
        }

        public boolean isDirections() {
            return directions;
        }

        public boolean isCancel() {
            return cancel;
        }

        public boolean isShare() {
            return share;
        }

        public boolean isResetqr() {
            return resetqr;
        }
    }

    /** The header and text of the pass cancellation dialog. */
    public static class MessageData {

        @SerializedName("header")
        public String header;

        @SerializedName("msg")
        public String msg;
    }
}
