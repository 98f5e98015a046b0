package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A cab category as the booking screen offers it: its id and name, the key of its ETA, whether
 * cabs can be booked now or later, and what the category supports.
 */
public class CategoryConfig {

    @SerializedName("id")
    public String id;

    @SerializedName("display_name")
    private String name;

    @SerializedName("eta_key")
    private String etaKey;

    @SerializedName("eta")
    private String eta;

    @SerializedName("default_eta")
    public String defaultEta;

    /** How long till a cab of the category comes (the offline categories carry it). */
    @SerializedName("duration")
    private Duration duration;

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    @SerializedName("ride_now")
    private boolean rideNowEnable;

    @SerializedName("ride_later")
    private boolean rideLaterEnable;

    @SerializedName("cab_available")
    private boolean cabAvailable;

    @SerializedName("continue_enabled")
    private boolean continueEnabled;

    @SerializedName("is_shuttle")
    private boolean shuttle;

    @SerializedName("way_point_enabled")
    public boolean isWayPointEnabled;

    @SerializedName("show_fp_card")
    public Boolean showFpCard;

    @SerializedName("cab_image")
    public String cabImage;

    @SerializedName("image_name")
    public String image_name;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("drop_mode")
    public String dropMode;

    @SerializedName("drop_mode_skip")
    public boolean dropModeSkip;

    @SerializedName("allow_search_failure")
    public boolean isAllowSearchFailure;

    @SerializedName("nested_flat_categories")
    public boolean mIsNestedFlatCategories;

    @SerializedName("retry_enabled")
    public boolean retryEnabled;

    /** The fixed pickup points of the category, or null. */
    @SerializedName("pickup_points")
    public ArrayList<PickupPoint> mCategoryPickupList;

    /** How long the confirm button stays disabled after the confirmation screen opens. */
    @SerializedName("confirm_enable_delay")
    public int confirmEnableDelay;

    /** The ETA text per category, keyed by category id. */
    @SerializedName("etas")
    private HashMap<String, String> etas;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** A config without an id names no category. */
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    public String getEtaKey() {
        return etaKey != null ? etaKey : id;
    }

    public String getEta() {
        return eta;
    }

    public String getDefaultEta() {
        return defaultEta;
    }

    public boolean isRideNowEnable() {
        return rideNowEnable;
    }

    public boolean isRideLaterEnable() {
        return rideLaterEnable;
    }

    public boolean isCabAvailable() {
        return cabAvailable;
    }

    public boolean isContinueEnabled() {
        return continueEnabled;
    }

    public boolean isShuttle() {
        return shuttle;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setRideNowEnable(boolean rideNowEnable) {
        this.rideNowEnable = rideNowEnable;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDropMode() {
        return dropMode;
    }

    public boolean getDropModeSkip() {
        return dropModeSkip;
    }

    public ArrayList<PickupPoint> getCategoryPickupList() {
        return mCategoryPickupList;
    }

    public HashMap<String, String> getEtas() {
        return etas;
    }
}
