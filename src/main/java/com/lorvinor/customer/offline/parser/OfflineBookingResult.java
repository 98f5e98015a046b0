package com.lorvinor.customer.offline.parser;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.TrackRideResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking answer an offline booking SMS reply carries: its status (1, 2, 8 booked; 3 the
 * category is out of cabs, with the categories that still have some; 4 no cabs at all; 5 out of
 * the service area; 6/7 temporarily/permanently banned user; 9 unregistered user), the categories
 * still available, and the booked ride for the track ride screen.
 */
public class OfflineBookingResult {

    @SerializedName("status")
    private int status;
    @SerializedName("categories")
    private List<CategoryConfig> cabCategories;
    @SerializedName("booking")
    private TrackRideResponse trackRideResponse;

    public int getStatus() {
        return status;
    }

    public List<CategoryConfig> getCabCategories() {
        return cabCategories != null ? cabCategories : new ArrayList<>();
    }

    public TrackRideResponse getTrackRideResponse() {
        return trackRideResponse;
    }
}
