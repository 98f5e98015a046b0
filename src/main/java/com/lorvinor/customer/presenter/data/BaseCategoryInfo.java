/*
 * Holds one category tab's state as a single, non-group BaseCategory. The constructor fixes the
 * ETA map and the overlay flag, updateLocation later installs a new config and pickup, and the
 * getters read these back. The category id is derived from the config on each call, so it follows
 * whatever config updateLocation last installed.
 */
package com.lorvinor.customer.presenter.data;

import com.lorvinor.customer.booking.model.BaseCategory;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.EtaInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.ZoneData;

import java.util.HashMap;
import java.util.List;

/**
 * A category tab's data: the category's config, the ETAs by ETA key, the pickup it was loaded for,
 * and whether its icon is dimmed (no cab).
 */
public class BaseCategoryInfo implements BaseCategory {

    /**
     * Public and stored as passed in, so anyone holding this object shares the same map as whoever
     * built it.
     */
    public HashMap<String, EtaInfo> etaInfoMap;

    private CategoryConfig categoryConfig;
    private boolean overlayShown;
    private LocationData location;
    private ZoneData zone;

    public BaseCategoryInfo(CategoryConfig categoryConfig, HashMap<String, EtaInfo> etaInfoMap, boolean overlayShown) {
        this.categoryConfig = categoryConfig;
        this.etaInfoMap = etaInfoMap;
        this.overlayShown = overlayShown;
    }

    public CategoryConfig getCategoryConfig() {
        return categoryConfig;
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    @Override
    public CategoryConfig getConfig() {
        return categoryConfig;
    }

    @Override
    public String getCategoryId() {
        // Null while there is no config; otherwise it is the id of the current config.
        return categoryConfig != null ? categoryConfig.getId() : null;
    }

    @Override
    public boolean isGroup() {
        // A single category, not a group, so getChildConfigs answers null rather than an empty
        // list.
        return false;
    }

    @Override
    public List<CategoryConfig> getChildConfigs() {
        return null;
    }

    /** Keeps the config and the pickup the tab now shows. */
    @Override
    public void updateLocation(CategoryConfig config, LocationData location) {
        // A null config keeps the previous one, but the location is replaced either way, so
        // passing a null location clears it.
        if (config != null) {
            this.categoryConfig = config;
        }
        this.location = location;
    }

    public LocationData getLocation() {
        return location;
    }

    @Override
    public boolean hasZones() {
        // True exactly when getZone returns a non-null zone.
        return zone != null;
    }

    @Override
    public ZoneData getZone() {
        return zone;
    }
}
