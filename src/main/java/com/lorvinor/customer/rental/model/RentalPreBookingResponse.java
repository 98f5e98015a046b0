/*
 * Holds rental pre-booking data that Gson maps from the JSON keys named in each @SerializedName,
 * while header, text and status map from their own field names. isValid accepts the response only
 * when the cab and trip-duration lists are both non-null and non-empty, status passes
 * StringUtils.isValidString, and every cab passes its own isValid.
 */
package com.lorvinor.customer.rental.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.insurance.AddOnPackages;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.rearch.models.BookingBlockerSheetData;
import yoda.utils.StringUtils;

/**
 * prebooking response Object for rental.
 */
public class RentalPreBookingResponse {

    @SerializedName("fare_details_notes")
    public ArrayList<String> fareDetailsNotes;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("available_cabs")
    public ArrayList<AvailableCabs> availableCabs;

    @SerializedName("addon_details")
    public ArrayList<AddOnPackages> addOnDetails;

    @SerializedName("message_strip_text")
    public String messageStripText;

    @SerializedName("category_selection_text")
    public String categorySelectionText;

    public String header;
    public String text;

    @SerializedName("booking_blocker_sheet")
    public HashMap<String, BookingBlockerSheetData> bookingBlockerSheetData;

    @SerializedName("cab_selection_eta_text")
    public String cabSelectionEtaText;

    @SerializedName("addon_not_applicable_text")
    public String addOnNotAvailableText;

    @SerializedName("package_selection_text")
    public String packageSelectionText;

    @SerializedName("trip_duration")
    public ArrayList<TripDuration> tripDuration;

    public String status;


    /**
     * Returns false at once on a null list so the loop and size checks cannot throw, and the loop
     * stops at the first failing cab. Example: one valid cab, an empty tripDuration and a valid
     * status give false because tripDuration.size() is 0.
     */
    public boolean isValid() {
        if (availableCabs == null || tripDuration == null) {
            return false;
        }
        boolean isValidCabs = true;
        for (AvailableCabs cabs : availableCabs) {
            if (!cabs.isValid()) {
                isValidCabs = false;
                break;
            }
        }
        return StringUtils.isValidString(status) && tripDuration.size() > 0 && availableCabs.size() > 0 && isValidCabs;
    }

    public ArrayList<AvailableCabs> getAvailableCabs() {
        return availableCabs;
    }

    public String getHeader() {
        return header;
    }

    public String getPackageSelectionText() {
        return packageSelectionText;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public ArrayList<TripDuration> getTripDuration() {
        return tripDuration;
    }

}
