package com.lorvinor.customer.booking.model;

import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.ZoneData;

import java.util.List;

/**
 * A category of the booking screen's strip: its config, or for a group the configs of the
 * categories it holds, and the pickup zone it books from.
 */
public interface BaseCategory {

    CategoryConfig getConfig();

    String getCategoryId();

    boolean isGroup();

    /** The configs of a group's categories; null for a plain category. */
    List<CategoryConfig> getChildConfigs();

    /** The selected pickup moved: the category refreshes what it shows for it. */
    void updateLocation(CategoryConfig config, LocationData location);

    boolean hasZones();

    ZoneData getZone();
}
