/*
 * Holds the fare and ride details of a shared ride as Gson fills them from JSON, with public
 * fields that OlaShareRideCost$$Parcelable copies one by one into and out of a Parcel. Each
 * @SerializedName gives the JSON key. Renaming a Java field therefore leaves the JSON mapping
 * intact but breaks the wrapper, which names the fields directly. The nested BillingInfo,
 * OverPolyLine and OlaSharePassConfirmationDetails objects are parcelled by their own wrappers.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.confirmation.model.BillingInfo;

import java.util.List;

public class OlaShareRideCost {

    @SerializedName("surcharge_amount")
    public String surchargeAmount;

    /**
     * With no annotation, Gson matches this field through its naming policy, which under the
     * default is the plain name "fare"; savings and toast work the same way.
     */
    public double fare;

    @SerializedName("fare_default_subtext")
    public String fareDefaultSubText;

    @SerializedName("distance")
    public String distance;

    @SerializedName("encrypted_fare")
    public String encryptedFare;

    @SerializedName("surcharge_applicable")
    public boolean surchargeApplicable;

    @SerializedName("fare_text")
    public String fareText;

    @SerializedName("stamp_type")
    public String stampType;

    @SerializedName("should_show_seat_allocation")
    public boolean shouldShowSeatAllocation;

    @SerializedName("stamp")
    public String stamp;

    @SerializedName("seats")
    public int seats;

    @SerializedName("custom_code")
    public String customCode;

    /**
     * Filled from the JSON key add_ons. After a parcel round trip it is an ArrayList, and a null
     * list stays null.
     */
    @SerializedName("add_ons")
    public List<String> insurancePackage;

    @SerializedName("bill_info_details")
    public BillingInfo mBillingInfo;

    @SerializedName("peak_sheet_sub_text")
    public String peakSheetSubtext;

    @SerializedName("fare_string")
    public String fareString;

    @SerializedName("seat_allocation_total_seats")
    public int seatAllocationTotalSeats;

    @SerializedName("note_text")
    public String disclaimerText;

    @SerializedName("discount_string")
    public String discountString;

    public String savings;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("peak_time_charge")
    public double peakTimeCharge;

    @SerializedName("rate_card_info")
    public BillingInfo mRateCardInfo;

    @SerializedName("actual_cost_text")
    public String actualCost;

    @SerializedName("approx_travel_time")
    public String travelTime;

    @SerializedName("fare_subtext")
    public String fareSubText;

    @SerializedName("cost_text")
    public String cost;

    @SerializedName("peak_sheet_text")
    public String peakSheetText;

    @SerializedName("sub_category_id")
    public String subCategoryId;

    @SerializedName("actual_surcharge_amount")
    public String actualSurchargeAmount;

    @SerializedName("rate_card_info_non_upfront")
    public BillingInfo rateCardInfoNonUpfront;

    @SerializedName("surcharge_mode")
    public String mSurchargeMode;

    /**
     * Filled from a nested JSON object whose points member lands in OverPolyLine.points.
     */
    @SerializedName("overview_polyline")
    public OverPolyLine overlayPolylinePoints;

    public String toast;

    @SerializedName("ride_type")
    public String mShareRideType;

    @SerializedName("coupon_display_text")
    public String couponDisplayText;

    @SerializedName("surcharge_type")
    public String surchargeType;

    @SerializedName("formatted_surcharge_text")
    public String formattedSurchargeText;

    @SerializedName("share_pass")
    public OlaSharePassConfirmationDetails mOSPassConfirmationDetails;

    @SerializedName("peak_time_text")
    public String peakTimeText;

    @SerializedName("fare_id")
    public String fareId;

    @SerializedName("package_text")
    public String packageText;

    /**
     * Turns a null actualCost into an empty string so callers need no null check; the field itself
     * stays null.
     */
    public String getActualCost() {
        return actualCost == null ? "" : actualCost;
    }

    public String getCost() {
        return cost == null ? "" : cost;
    }

    /**
     * Unlike getActualCost and getCost, this getter and the ones after it return the field as is,
     * so null comes through.
     */
    public String getFareString() {
        return fareString;
    }

    public String getDiscountString() {
        return discountString;
    }

    public int getSeatAllocationTotalSeats() {
        return seatAllocationTotalSeats;
    }

    public double getPeakTimeCharge() {
        return peakTimeCharge;
    }

    public String getPeakTimeText() {
        return peakTimeText;
    }

    public String getSavings() {
        return savings;
    }

    public boolean isShouldShowSeatAllocation() {
        return shouldShowSeatAllocation;
    }

    /**
     * Parcelled by OlaShareRideCost$OverPolyLine$$Parcelable. Because points has no annotation,
     * Gson reads it by its field name under the default policy.
     */
    public static class OverPolyLine {
        public String points;
    }

}
