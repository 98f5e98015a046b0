/*
 * Gson maps a pass-request reply onto this tree. The envelope's status, header and text sit beside
 * a PassInfo under "response". PassInfo holds the route's details, two lists of PassOption, a
 * departure and a return PassStop, the footers, the pickup and drop places and the display texts.
 * Some fields are read through getters and the rest are public. Only PassOption's selected flag
 * has a setter, so a screen can move the tick between the parsed options. Any key missing from the
 * JSON leaves its field null, false or 0.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to a shuttle pass request (a new pass between two stops, or the renewal of one): the
 * route's pass options one way and both ways, its departure and return stops with their times,
 * whether a return trip can be added (and cash taken), the footers and a message to show.
 */
public class PassResponseEnvelope {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    /**
     * getResponse returns null when the reply has no "response" key, so callers check it before
     * reading pass details.
     */
    @SerializedName("response")
    private PassInfo response;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public PassInfo getResponse() {
        return response;
    }

    public static class PassInfo {
        @SerializedName("id")
        private String id;

        @SerializedName("route_number")
        private String routeNumber;

        @SerializedName("is_ac")
        private boolean acAvailable;

        @SerializedName("is_wifi")
        private boolean wifiAvailable;

        /**
         * Both flags are plain booleans, so a reply without them reads as false.
         */
        @SerializedName("return_enable")
        private boolean returnEnable;

        @SerializedName("return_toggle_state")
        private boolean returnToggleState;

        /**
         * These lists are null, not empty, when their keys are absent.
         */
        @SerializedName("one_way_passes")
        private List<PassOption> oneWayPasses;

        @SerializedName("two_way_passes")
        private List<PassOption> twoWayPasses;

        @SerializedName("departure_stop")
        private PassStop departureStop;

        @SerializedName("return_stop")
        private PassStop returnStop;

        @SerializedName("footers")
        private List<PassFooter> footers;

        @SerializedName("pickup")
        public Place pickup;

        @SerializedName("drop")
        public Place drop;

        @SerializedName("one_way_empty_msg")
        public String oneWayEmptyMsg;

        @SerializedName("two_way_empty_msg")
        public String twoWayEmptyMsg;

        @SerializedName("toast")
        public String toast;

        @SerializedName("confirmation_header")
        public String confirmationHeader;

        @SerializedName("is_cash_enabled")
        public boolean isCashEnabled;

        /**
         * Boxed, so a missing route_id stays null instead of becoming 0, and a reader can tell an
         * absent id from a real one.
         */
        @SerializedName("route_id")
        public Integer routeId;

        @SerializedName("strip_info")
        public ShuttleInfoResponse.StripInfo stripInfo;

        /**
         * A plain int, so an absent coupon_count reads as 0.
         */
        @SerializedName("coupon_count")
        public int couponCount;

        public String getId() {
            return id;
        }

        public String getRouteNumber() {
            return routeNumber;
        }

        public boolean isAcAvailable() {
            return acAvailable;
        }

        public boolean isWifiAvailable() {
            return wifiAvailable;
        }

        public boolean isReturnEnable() {
            return returnEnable;
        }

        public boolean isReturnToggleState() {
            return returnToggleState;
        }

        public List<PassOption> getOneWayPasses() {
            return oneWayPasses;
        }

        public List<PassOption> getTwoWayPasses() {
            return twoWayPasses;
        }

        public PassStop getDepartureStop() {
            return departureStop;
        }

        public PassStop getReturnStop() {
            return returnStop;
        }

        public List<PassFooter> getFooters() {
            return footers;
        }
    }

    /** A pass on offer: its name, description, price and price after discount; ticked when picked. */
    public static class PassOption {
        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        /**
         * Both prices arrive as strings and are kept as sent; nothing here parses, compares or
         * formats them.
         */
        @SerializedName("actual_price")
        private String actualPrice;

        @SerializedName("discounted_price")
        private String discountedPrice;

        /**
         * Parsed from the reply, then changed through setSelected; this is the only field in the
         * tree with a setter.
         */
        @SerializedName("selected")
        private boolean selected;

        @SerializedName("pass_validity")
        public String passValidity;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getActualPrice() {
            return actualPrice;
        }

        public String getDiscountedPrice() {
            return discountedPrice;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** A stop of the pass's trip: its address and the times the shuttle leaves it. */
    public static class PassStop {
        @SerializedName("address")
        private String address;

        /**
         * Gson reads the JSON array into this String[], which stays null when the key is absent.
         */
        @SerializedName("times")
        private String[] times;

        /**
         * Boxed, so an absent selected_index stays null instead of 0, which would look like a real
         * index.
         */
        @SerializedName("selected_index")
        private Integer selectedIndex;

        public String getAddress() {
            return address;
        }

        public String[] getTimes() {
            return times;
        }

        public Integer getSelectedIndex() {
            return selectedIndex;
        }
    }

    public static class PassFooter {
        @SerializedName("title")
        private String title;

        @SerializedName("sub_title")
        private String subTitle;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /**
     * A place by id and name; the int id reads 0 when absent.
     */
    public static class Place {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;
    }
}
