package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;
import java.util.List;
import com.lorvinor.customer.model.billing.BookingDetails;
import com.lorvinor.customer.model.billing.CarDetails;
import com.lorvinor.customer.model.billing.DriverDetails;
import com.lorvinor.customer.model.billing.RideDetails;
import com.lorvinor.customer.payments.models.RidePaymentDetail;

/**
 * A finished (or ongoing) ride as the ride summary and cab info answers carry it: its billing,
 * booking, car, driver, ride and customer parts, the bill breakup and the payment of the ride.
 */
public class RideInfo implements Validatable {

    /** The customer part of a ride: whether the server asks to log the user out. */
    public static class CustomerDetails {
        @SerializedName("force_logout")
        private boolean forceLogout;

        public boolean getForceLogout() {
            return forceLogout;
        }
    }

    /**
     * The bill of the ride as the ride summary reads it: totals, texts and a flat fare breakup of
     * the amounts paid per wallet.
     */
    public static class BillingDetails {
        @SerializedName("total_fare")
        private String totalFare;
        @SerializedName("fare_breakup")
        private List<FareBreakup> fareBreakup;
        @SerializedName("billing_text")
        private String billingText;
        private String currency;
        @SerializedName("discount_text")
        private String discountText;
        @SerializedName("saving_type")
        public String savingType;

        public String getTotalFare() {
            return totalFare;
        }

        public List<FareBreakup> getFareBreakup() {
            return fareBreakup;
        }

        public String getBillingText() {
            return billingText;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDiscountText() {
            return discountText;
        }
    }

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

    @SerializedName("customer_details")
    private CustomerDetails mCustomerDetails;

    @SerializedName("bill_details")
    public BillDetails billDetailsInfo;

    @SerializedName("payment_details")
    public RidePaymentDetail mPaymentDetail;

    public BillingDetails getBillingDetails() {
        return mBillingDetails;
    }

    public BookingDetails getBookingDetails() {
        return mBookingDetails;
    }

    public CarDetails getCarDetails() {
        return mCarDetails;
    }

    public DriverDetails getDriverDetails() {
        return mDriverDetails;
    }

    public RideDetails getRideDetails() {
        return mRideDetails;
    }

    public CustomerDetails getCustomerDetails() {
        return mCustomerDetails;
    }

    /** A ride whose booking and car parts came, which every screen of it reads. */
    @Override
    public boolean isValid() {
        return mBookingDetails != null && mCarDetails != null;
    }
}
