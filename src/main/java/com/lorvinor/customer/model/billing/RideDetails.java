/*
 * Holds the billing view of one ride as Gson fills it from JSON, with each field bound to the key
 * named in its @SerializedName. Callers read some values straight from public fields and the rest
 * through getters. Every getter except the rating one returns its field unchanged. Keys missing
 * from the JSON leave Java defaults: false for booleans, 0.0 for the coordinates, and null for
 * strings, lists and objects.
 */
package com.lorvinor.customer.model.billing;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.PayloadDetails;

import java.util.ArrayList;

import yoda.waypoints.model.WayPointsDetails;

public class RideDetails {

    @SerializedName("is_soft_allocation")
    public boolean isSoftAllocation;
    @SerializedName("enable_edit_pickup")
    public boolean enableEditPickup;
    /**
     * Like the other public fields here, pickupLat and pickupLng have no getters and are read
     * directly; an absent coordinate shows up as 0.0.
     */
    @SerializedName("pickup_lat")
    public double pickupLat;
    @SerializedName("pickup_lng")
    public double pickupLng;
    @SerializedName("trip_header")
    public String tripHeader;
    @SerializedName("user_submitted_rating")
    private String userSubmittedRating;
    @SerializedName("city")
    private String city;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("is_corp_ride")
    private boolean isCorp;
    @SerializedName("ride_reason")
    private String corpReason;
    @SerializedName("ride_reason_comment")
    private String corpDescription;
    @SerializedName("drop_address")
    private String dropAddress;
    @SerializedName("pickup_address")
    private String pickupAddress;
    @SerializedName("pickup_time")
    private String pickupTime;
    @SerializedName("drop_time")
    private String dropTime;
    /**
     * The value is stored as mStatusText and read through getStatusText; the m prefix is not part
     * of the JSON key.
     */
    @SerializedName("status_text")
    private String mStatusText;
    @SerializedName("status")
    private String status;
    @SerializedName("sub_status")
    private String subStatus;
    @SerializedName("datetime_text")
    private String datetimeText;
    @SerializedName("duration_text")
    private String durationText;
    @SerializedName("route_image")
    private String routeImage;
    @SerializedName("is_reason_editable")
    private boolean isReasonEditable;
    @SerializedName("rating_card")
    public PayloadDetails ratingCard;
    @SerializedName("free_upgrade_text")
    private String freeUpgradeText;
    @SerializedName("coupon_applied")
    private boolean isCouponApplied;

    @SerializedName("fare_calculation_enabled")
    private boolean fareCalculationEnabled;

    /**
     * This is null rather than an empty list when the JSON has no waypoints key, so iterating it
     * then throws NullPointerException.
     */
    @SerializedName("waypoints")
    public ArrayList<WayPointsDetails> wayPointsDetails;

    @SerializedName("status_text_color")
    public String statusTextColour;

    @SerializedName("status_bg_color")
    public String statusBgColour;


    public String getCity() {
        return city;
    }

    public String getCorpReason() {
        return corpReason;
    }

    public String getCorpDescription() {
        return corpDescription;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getDropTime() {
        return dropTime;
    }

    public String getDatetimeText() {
        return datetimeText;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getRouteImage() {
        return routeImage;
    }

    public String getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    /**
     * Null or empty text yields 0f; otherwise the string is parsed, so "4.5" gives 4.5f and
     * non-numeric text such as "good" throws NumberFormatException.
     */
    public float getUserSubmittedRating() {
        return TextUtils.isEmpty(userSubmittedRating) ? 0f : Float.parseFloat(userSubmittedRating);
    }

    public String getFreeUpgradeText() {
        return freeUpgradeText;
    }

    public boolean getIsReasonEditable() {
        return isReasonEditable;
    }

    public PayloadDetails getRatingCard() {
        return ratingCard;
    }

    /**
     * getIsCorp and isCorp read the same field, as do getIsReasonEditable and isReasonEditable, so
     * either name gives the same value.
     */
    public boolean getIsCorp() {
        return isCorp;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public boolean isCorp() {
        return isCorp;
    }

    public boolean isCouponApplied() {
        return isCouponApplied;
    }

    public boolean isReasonEditable() {
        return isReasonEditable;
    }

    public boolean isFareCalculationEnabled() {
        return fareCalculationEnabled;
    }


    /**
     * This is plain negation of isFareCalculationEnabled; when the key is absent the field stays
     * false, so this returns true.
     */
    public boolean isFareCalculationDisabled() {
        return !fareCalculationEnabled;
    }
}
