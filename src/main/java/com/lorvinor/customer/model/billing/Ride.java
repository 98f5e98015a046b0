/*
 * Gson model of a full ride response that groups the billing, booking, car, driver, ride, payment,
 * rider, scheduling and cancellation sections. Six of them (billing, booking, car, driver and ride
 * details, plus permissions) are private and read through getters; the rest are public fields read
 * directly. Any section missing from the JSON stays null, so callers check each one before use.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.RiderDetails;

import yoda.rearch.models.allocation.CancelMessage;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.ridedetails.BookingMetaData;

public class Ride {

    @SerializedName("driver_ui_template")
    public String driverUiTemplate;

    @SerializedName("rides_info")
    public FeaturesItem ridesInfo;

    @SerializedName("ride_disclaimer")
    public FeaturesItem disclaimerDetails;

    @SerializedName("booking_metadata")
    public BookingMetaData bookingMetaData;

    @SerializedName("benefits_info")
    public RideBenefits mBenefitsInfo;

    @SerializedName("merchandising")
    public RidesMerchandisingData rideMerchandisingData;

    @SerializedName("estimation_details")
    public EstimationDetails mEstimationDetails;

    public OlaRideResponsePermission getPermissions() {
        return permissions;
    }

    private OlaRideResponsePermission permissions;

    public BillingDetails getBillingDetails() {

        return mBillingDetails;
    }

    public BookingDetails getBookingDetails() {
        return mBookingDetails;
    }

    public CarDetails getCarDetails() {
        return mCarDetails;
    }

    @SerializedName("payment_details")
    public PaymentEstimationDetails paymentEstimationDetails;

    @SerializedName("rider")
    public RiderDetails riderDetails;

    public DriverDetails getDriverDetails() {
        return mDriverDetails;
    }

    public RideDetails getRideDetails() {
        return mRideDetails;
    }

    @SerializedName("pickup_timings")
    public CalendarTimingModel pickupTimings;

    @SerializedName("schedule_details")
    public RideScheduleDetails rideScheduleDetails;

    @SerializedName("cancel_messages")
    public CancelMessage cancelMessage;

    /**
     * These private sections are reachable only through the getters declared above.
     */
    @SerializedName("billing_details")
    private BillingDetails mBillingDetails;

    @SerializedName("booking_details")
    private BookingDetails mBookingDetails;

    @SerializedName("car_details")
    private CarDetails mCarDetails;

    @SerializedName("driver_details")
    private DriverDetails mDriverDetails;

    @SerializedName("ride_details")
    private RideDetails mRideDetails;
}
