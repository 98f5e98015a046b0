package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A pool ride as tracked by its owner or a passenger: the booking's state, where the car, the pickup
 * and the drop are, the car and its driver with the time to the pickup, the passengers riding along
 * (none yet while a match is searched for, with the waiting message), whether the booking may still
 * be cancelled, why it was cancelled, the text to share the ride by SMS and the incentive offered
 * when rating.
 */
public class PoolRideDetails {

    @SerializedName("status")
    private String status;

    @SerializedName("booking_info")
    private BookingInfo bookingInfo;

    @SerializedName("cab_location")
    private PoolLocation cabLocation;

    @SerializedName("pickup_location")
    private PoolLocation pickupLocation;

    @SerializedName("drop_location")
    private PoolLocation dropLocation;

    @SerializedName("cab_info")
    private CabInfo cabInfo;

    @SerializedName("eta")
    private Eta eta;

    @SerializedName("message")
    private String message;

    @SerializedName("cancellation")
    private Cancellation cancellation;

    @SerializedName("share_detail_sms")
    private String shareDetailSms;

    @SerializedName("ride_incentive")
    private PassengerTrackRideIncentive rideIncentive;

    @SerializedName("passengers")
    private List<PoolPassenger> passengers;

    @SerializedName("can_show_cancel_booking")
    private boolean canShowCancelBooking;

    @SerializedName("pool_finding_booking")
    private FindingBooking poolFindingBooking;

    public String getStatus() {
        return status;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public PoolLocation getCabLocation() {
        return cabLocation;
    }

    public PoolLocation getPickupLocation() {
        return pickupLocation;
    }

    public PoolLocation getDropLocation() {
        return dropLocation;
    }

    public CabInfo getCabInfo() {
        return cabInfo;
    }

    public Eta getEta() {
        return eta;
    }

    public String getMessage() {
        return message;
    }

    public Cancellation getCancellation() {
        return cancellation;
    }

    public String getShareDetailSms() {
        return shareDetailSms;
    }

    public PassengerTrackRideIncentive getRideIncentive() {
        return rideIncentive;
    }

    public List<PoolPassenger> getPassengers() {
        return passengers;
    }

    public boolean isCanShowCancelBooking() {
        return canShowCancelBooking;
    }

    public FindingBooking getPoolFindingBooking() {
        return poolFindingBooking;
    }

    public static class BookingInfo {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }

    public static class PoolLocation {
        @SerializedName("lat")
        private Double lat;

        @SerializedName("lon")
        private Double lon;

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }
    }

    /** The message shown while the ride waits for a passenger. */
    public static class FindingBooking {
        @SerializedName("message")
        private VehicleRegistrationResponse.Message message;

        public VehicleRegistrationResponse.Message getMessage() {
            return message;
        }
    }

    /** The car and its driver. */
    public static class CabInfo {
        @SerializedName("driver_name")
        private String driverName;

        @SerializedName("driver_mobile")
        private String driverMobile;

        @SerializedName("car_model")
        private String carModel;

        @SerializedName("license_number")
        private String licenseNumber;

        public String getDriverName() {
            return driverName;
        }

        public String getDriverMobile() {
            return driverMobile;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getLicenseNumber() {
            return licenseNumber;
        }
    }

    /** Seconds until the car reaches the pickup. */
    public static class Eta {
        @SerializedName("value")
        private int value;

        public int getValue() {
            return value;
        }
    }

    /** Why the booking was cancelled: a header, the text and a closing line. */
    public static class Cancellation {
        @SerializedName("message")
        private CancellationMessage message;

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
}
