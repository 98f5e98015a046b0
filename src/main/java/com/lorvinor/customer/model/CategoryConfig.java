package com.lorvinor.customer.model;

import java.util.ArrayList;

/**
 * A ride category of the booking screen as the cab info answer gives it: id, name, cab image, eta
 * and the flags of its booking flow.
 */
public class CategoryConfig {

    public String id;
    public String name;
    public String cabImage;
    public String image_name;
    public String imageUrl;
    public String eta;
    public String dropMode;
    public boolean dropModeSkip;
    public boolean cabAvailable;
    public boolean isAllowSearchFailure;
    public boolean isWayPointEnabled;
    public boolean mIsNestedFlatCategories;
    public boolean retryEnabled;
    public boolean ride_now_enable;
    public ArrayList<PickupPoint> mCategoryPickupList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEta() {
        return eta;
    }

    public String getDropMode() {
        return dropMode;
    }

    public boolean getDropModeSkip() {
        return dropModeSkip;
    }

    public boolean isCabAvailable() {
        return cabAvailable;
    }

    /** The fixed pickup points of the category, or null. */
    public ArrayList<PickupPoint> getCategoryPickupList() {
        return mCategoryPickupList;
    }
}
