/*
 * Holds the cab info answer for the booking screen, read through getters or, for the later group
 * of fields, directly as public fields. isValid accepts the answer only on a SUCCESS status, and
 * isNotEmpty separately checks that it carries categories. The two checks are independent, so a
 * successful answer can still have no categories. After construction only the status and the
 * category list can be replaced, through their setters. The getters hand back the held collections
 * themselves, so edits made through them change this response.
 */
package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;
import com.lorvinor.olamoneyrest.models.OMAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.booking.model.AuthFailureMessages;
import yoda.model.blockingalert.BookingAlert;

/**
 * The cab info answer of the booking screen: the categories of the pickup's city with their cabs
 * and etas, the zone of the pickup, an ongoing booking, and the flags and texts of the screen.
 */
public class BookingResponse implements Validatable {

    /** Subscription state of the Select programme, as the server sees the user. */
    public static class SelectAttributes {
        public boolean isSubscribed;
    }

    private String status;
    private String reason;
    private String text;
    private String header;
    private String categoryId;
    private String responseCategory;
    private String cityTag;
    private String bookingStatus;
    private int stateId;
    private boolean forceLogout;
    private boolean zonal;
    private TrackRideResponse booking;
    private String bookingId;
    private String localTaxiOtp;
    private AuthFailureMessages authFailureMessages;
    private ZoneBoundaryInfo zoneBoundaryInfo;
    private BookingData consentPopup;
    private ArrayList<CategoryConfig> cabCategories;
    /**
     * The getter returns this map itself, not a copy, so a caller that adds or removes cabs
     * changes the response for every other reader.
     */
    private HashMap<String, List<CabInfo>> allCabs;
    private HashMap<String, EtaInfo> etaHashMap;

    public String cabIconBaseUrl;
    public CountryDetails countryDetails;
    public BookingAlert mBookingAlert;
    public boolean mIsCategoryPriceEnabled;
    public boolean mIsDropSuggestionsEnabled;
    public OMAttributes mOMAttributes;
    public String mPreferredCabCategory;
    public SelectAttributes mSelectAttributes;
    public HashMap<String, FareZoneInfo> metadata;
    public String retryBookingId;
    /**
     * These are boxed, so they stay null when never assigned, unlike the primitive
     * suggestPickupMarker, which defaults to false.
     */
    public Double suggestPickupLat;
    public Double suggestPickupLng;
    public boolean suggestPickupMarker;
    public TabIntroDetails tabIntroDetails;
    public ArrayList<CategoryItem> tabs;

    @Override
    public boolean isValid() {
        // The literal is the receiver, so a null status gives false instead of throwing, and
        // "success" in any case passes.
        return "SUCCESS".equalsIgnoreCase(status);
    }

    /** A response with at least one category. */
    public boolean isNotEmpty() {
        // Null and an empty list both count as empty. A list holding only configs without an id
        // still counts as non-empty.
        return cabCategories != null && !cabCategories.isEmpty();
    }

    public String getStatus() {
        return status;
    }

    /**
     * Overwriting the status changes what isValid returns from then on.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public String getHeader() {
        return header;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getResponseCategory() {
        return responseCategory;
    }

    public String getCityTag() {
        return cityTag;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public int getStateId() {
        return stateId;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    public boolean isZonal() {
        return zonal;
    }

    public TrackRideResponse getBooking() {
        return booking;
    }

    public String getBookingId() {
        return bookingId;
    }

    /** The ride OTP of an auto or local-taxi (KP) booking. */
    public String getLocalTaxiOtp() {
        return localTaxiOtp;
    }

    public AuthFailureMessages getAuthFailureMessages() {
        return authFailureMessages;
    }

    public ZoneBoundaryInfo getZoneBoundaryInfo() {
        return zoneBoundaryInfo;
    }

    public BookingData getConsentPopup() {
        return consentPopup;
    }

    public ArrayList<CategoryConfig> getCabCategories() {
        return cabCategories;
    }

    public void setCabCategories(ArrayList<CategoryConfig> cabCategories) {
        this.cabCategories = cabCategories;
    }

    /** The nearby cabs by category id. */
    public HashMap<String, List<CabInfo>> getAllCabs() {
        return allCabs;
    }

    public HashMap<String, EtaInfo> getEtaHashMap() {
        return etaHashMap;
    }
}
