/*
 * Holds a pre-booking reply that Gson fills from JSON, and isValid decides whether it is usable.
 * To pass, status must pass StringUtils.isValidString, there must be at least one trip duration
 * entry and at least one cab, and every cab must pass its own isValid.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.utils.StringUtils;

public class OutstationPreBookingResponse {
    @SerializedName("request_type")
    public String requestType;

    @SerializedName("package_selection_text")
    public String packageSelectText;

    @SerializedName("available_cabs")
    public ArrayList<AvailableCabs> availableCabs;

    @SerializedName("category_selection_text")
    public String categorySelectText;

    @SerializedName("cab_selection_eta_text")
    public String cabSelectionEtaText;

    public String header;

    @SerializedName("message_strip_text")
    public String messageStripText;

    public String text;

    @SerializedName("trip_duration")
    public ArrayList<ArrayList<String>> tripDuration;

    public String status;

    @SerializedName("available_shuttles")
    public ArrayList<AvailableCabs> availableShuttles;

    public ArrayList<AvailableCabs> getAvailableCabs() {
        return availableCabs;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public ArrayList<ArrayList<String>> getTripDuration() {
        return tripDuration;
    }

    /**
     * Starts false, and returns false whenever availableCabs or tripDuration is null.
     * availableShuttles is never examined.
     */
    public boolean isValid() {
        boolean result = false;

        if (availableCabs != null && tripDuration != null) {
            boolean resultAvlCabs = true;

            // Stops at the first cab whose isValid is false. An empty list leaves the flag true,
            // but the size check below still rejects it.
            for (AvailableCabs aCab : availableCabs) {

                resultAvlCabs = aCab.isValid();

                if (!resultAvlCabs) {
                    break;
                }
            }
            if (!StringUtils.isValidString(status) || tripDuration.size() <= 0 || availableCabs.size() <= 0 || !resultAvlCabs) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }
}
