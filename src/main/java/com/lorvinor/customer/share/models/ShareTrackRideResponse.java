package com.lorvinor.customer.share.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A share ride as its track ride screen polls it: the booking's state, where the cab, the pickup and
 * the drop are, the cab and its driver, the co-passengers, the route's stops once on board, the
 * time to the pickup (or the shuttle's departure) and the driver's wait there, the company's ride
 * reason, the cancellation fee rule and, once cancelled, who cancelled and the texts to show; with
 * the trip OTP, the stamp earned, the share pass offer and the text to share the ride by SMS.
 */
public class ShareTrackRideResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("booking_info")
    private BookingInfo bookingInfo;

    @SerializedName("cab_info")
    private CabInfo cabInfo;

    @SerializedName("cab_location")
    private ShareLocation cabLocation;

    @SerializedName("pickup_location")
    private ShareLocation pickupLocation;

    @SerializedName("drop_location")
    private ShareLocation dropLocation;

    @SerializedName("passengers")
    private ArrayList<PassengerInfo> passengers;

    @SerializedName("route_info")
    private ArrayList<OSRouteInfo> osRouteInfoList;

    @SerializedName("eta")
    private Eta eta;

    @SerializedName("car_waiting_time")
    private WaitingTime carWaitingTime;

    @SerializedName("departure_time")
    private String departureTime;

    @SerializedName("boarding_point")
    private String boardingPoint;

    @SerializedName("category_type")
    private String categoryType;

    @SerializedName("is_corp_ride")
    private boolean corpRide;

    @SerializedName("corp_ride_reason")
    private String corpRideReason;

    @SerializedName("corp_ride_comment")
    private String corpRideComment;

    @SerializedName("cancellation_details")
    private CancellationDetails cancellationDetails;

    @SerializedName("share_detail_sms")
    private String shareDetailSms;

    @SerializedName("corp_expense_code")
    public String corpExpenseCode;

    @SerializedName("share_pass")
    public SharePassInfo sharePass;

    @SerializedName("stamp")
    public String stamp;

    @SerializedName("trip_otp")
    public String tripOtp;

    /** share_normal, share_express or empty; fixed-route rides say so in categoryType. */
    @SerializedName("app_category_type")
    public String appCategoryType;

    @SerializedName("currentloc_inside_hotspot_zone")
    public boolean currentlocInsideHotspotZone;

    @SerializedName("is_hotspot_v2")
    public boolean isHotspotV2;

    @SerializedName("cancellation_policy")
    public ShareCancellationPolicy olaShareCancellationPolicy;

    public String getStatus() {
        return status;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public CabInfo getCabInfo() {
        return cabInfo;
    }

    public ShareLocation getCabLocation() {
        return cabLocation;
    }

    public ShareLocation getPickupLocation() {
        return pickupLocation;
    }

    public ShareLocation getDropLocation() {
        return dropLocation;
    }

    public ArrayList<PassengerInfo> getPassengers() {
        return passengers;
    }

    public ArrayList<OSRouteInfo> getOsRouteInfoList() {
        return osRouteInfoList;
    }

    public Eta getEta() {
        return eta;
    }

    public WaitingTime getCarWaitingTime() {
        return carWaitingTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getBoardingPoint() {
        return boardingPoint;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public boolean isCorpRide() {
        return corpRide;
    }

    public String getCorpRideReason() {
        return corpRideReason;
    }

    public String getCorpRideComment() {
        return corpRideComment;
    }

    public CancellationDetails getCancellationDetails() {
        return cancellationDetails;
    }

    public String getShareDetailSms() {
        return shareDetailSms;
    }

    /** The booking's state: accepted, driver_reached, boarded, invoice, payment, completed or cancelled. */
    public static class BookingInfo {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }

    /** A place on the ride; the cab's position has no address, and may not be known yet. */
    public static class ShareLocation {
        @SerializedName("lat")
        private Double lat;

        @SerializedName("lon")
        private Double lon;

        @SerializedName("address")
        private String address;

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }

        public String getAddress() {
            return address;
        }
    }

    /** The cab and its driver. */
    public static class CabInfo {
        @SerializedName("driver_name")
        private String driverName;

        @SerializedName("driver_mobile")
        private String driverMobile;

        @SerializedName("driver_image")
        private String driverImage;

        @SerializedName("car_color")
        private String color;

        @SerializedName("car_model")
        private String carModel;

        /** The plate without the operator's serial number. */
        @SerializedName("license_number")
        private String licenseNumberWithoutOSN;

        public String getDriverName() {
            return driverName;
        }

        public String getDriverMobile() {
            return driverMobile;
        }

        public String getDriverImage() {
            return driverImage;
        }

        public String getColor() {
            return color;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getLicenseNumberWithoutOSN() {
            return licenseNumberWithoutOSN;
        }
    }

    /** A rider sharing the cab. */
    public static class PassengerInfo {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /** Seconds the driver waits at the pickup. */
    public static class WaitingTime {
        @SerializedName("value")
        private int value;

        public int getValue() {
            return value;
        }
    }

    /** When cancelling starts to cost a fee (seconds after the booking was made) and the fee's texts. */
    public static class ShareCancellationPolicy {
        @SerializedName("booking_created_at")
        public long bookingCreatedAt;

        @SerializedName("max_cancellation_time")
        public int maxCancellationTime;

        @SerializedName("cancellation_fee_text")
        public String cancellationFeeText;

        @SerializedName("select_cancellation_fee_text")
        public String selectCancellationFeeText;
    }

    /** Who cancelled (CRC: the rider is asked to confirm; DRC, hard_cancellation: the driver) and the texts. */
    public static class CancellationDetails {
        @SerializedName("mode")
        private String mode;

        @SerializedName("message")
        private CancellationMessage message;

        public String getMode() {
            return mode;
        }

        public CancellationMessage getMessage() {
            return message;
        }
    }

    public static class CancellationMessage {
        @SerializedName("header")
        private String header;

        @SerializedName("body")
        private String body;

        @SerializedName("end")
        private String end;

        public String getHeader() {
            return header;
        }

        public String getBody() {
            return body;
        }

        public String getEnd() {
            return end;
        }
    }

    /** The share pass offered on the ride: a header, a line and the button's text. */
    public static class SharePassInfo {
        @SerializedName("text")
        public String text;

        @SerializedName("sub_text")
        public String subText;

        @SerializedName("cta_text")
        public String ctaText;

        public boolean isValid() {
            return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(ctaText);
        }
    }
}
