/*
 * Gson fills this tree from the ticket screen's JSON. The top level holds the status and a
 * TicketDetails. TicketDetails keeps its values as sent and has two optional nested objects,
 * AlertPanelDetails and PaymentDetails. ShuttlePassResponse.PassDetails extends TicketDetails, so
 * every key read here is also read for a pass, and adding or renaming a field changes both.
 * Nothing here validates or converts the values.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * A booked shuttle ticket as the ticket screen shows it: stops and localities, route, pickup time
 * ("yyyy-MM-dd HH:mm:ss"), the paid/unpaid watermark, the ticket colour and QR text, the ticket's
 * share url, and optional notifications, cash alert and payment message.
 */
public class ShuttleTicketResponse {

    /**
     * Compared as a plain string by callers, since this class has no isValid check.
     */
    @SerializedName("status")
    private String status;

    /**
     * Null when the response key is missing, and every other value sits below it.
     */
    @SerializedName("response")
    private TicketDetails response;

    public String getStatus() {
        return status;
    }

    public TicketDetails getResponse() {
        return response;
    }

    /**
     * Left open for extension. When a PassDetails is parsed, Gson walks the class hierarchy and
     * fills these private superclass fields too.
     */
    public static class TicketDetails {

        @SerializedName("pickup_locality")
        private String pickupLocality;

        @SerializedName("drop_locality")
        private String dropLocality;

        @SerializedName("pickup_stop_name")
        private String pickupStopName;

        @SerializedName("drop_stop_name")
        private String dropStopName;

        @SerializedName("route_number")
        private String routeNumber;

        /**
         * Held as text, so turning it into a date is left to callers.
         */
        @SerializedName("pickup_time")
        private String pickupTime;

        @SerializedName("watermark")
        private String watermark;

        /**
         * Kept as sent, with no parsing or default, and null if absent.
         */
        @SerializedName("color")
        private String color;

        @SerializedName("qr_text")
        private String qrText;

        @SerializedName("url")
        private String url;

        /**
         * False whenever the key is absent, so it reads as disabled unless the JSON sends true.
         */
        @SerializedName("button_enabled")
        private boolean buttonEnabled;

        /**
         * Public, with no getter, and read directly. It is null rather than an empty array when
         * the key is absent, so check it before iterating.
         */
        @SerializedName("notifications")
        public String[] notifications;

        /**
         * Optional, and null unless the JSON has alert_panel, so test for null before reading its
         * texts.
         */
        @SerializedName("alert_panel")
        private AlertPanelDetails alertPanelDetails;

        /**
         * Null unless payment_details is present, like the alert panel.
         */
        @SerializedName("payment_details")
        private PaymentDetails paymentDetails;

        public String getPickupLocality() {
            return pickupLocality;
        }

        public String getDropLocality() {
            return dropLocality;
        }

        public String getPickupStopName() {
            return pickupStopName;
        }

        public String getDropStopName() {
            return dropStopName;
        }

        public String getRouteNumber() {
            return routeNumber;
        }

        public String getPickupTime() {
            return pickupTime;
        }

        public String getWatermark() {
            return watermark;
        }

        public String getColor() {
            return color;
        }

        public String getQRText() {
            return qrText;
        }

        public String getUrl() {
            return url;
        }

        public boolean isButtonEnabled() {
            return buttonEnabled;
        }

        public AlertPanelDetails getAlertPanelDetails() {
            return alertPanelDetails;
        }

        public PaymentDetails getPaymentDetails() {
            return paymentDetails;
        }
    }

    /**
     * The one-time cash alert: a title, a message and its two buttons.
     */
    public static class AlertPanelDetails {

        /**
         * Four independent strings, and any of them may be null, including the button labels.
         */
        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        @SerializedName("left_btn_text")
        private String leftBtnText;

        @SerializedName("right_btn_text")
        private String rightBtnText;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getLeftBtnText() {
            return leftBtnText;
        }

        public String getRightBtnText() {
            return rightBtnText;
        }
    }

    /**
     * A payment message shown over the ticket.
     */
    public static class PaymentDetails {

        /**
         * Title and text are each null if absent, and nothing here requires both.
         */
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
