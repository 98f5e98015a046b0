package com.lorvinor.customer.ui.widgets.zones;

/**
 * The pickup zones of a category (stations, airports): which zone and pickup point are picked.
 */
public interface ZoneController {

    boolean isZoneSelected();
}
