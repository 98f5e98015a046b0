package com.lorvinor.customer.ui.widgets.zones;

/**
 * The zone shown on the booking screen: its id and type.
 */
public class ZoneInfo {

    public int zoneId = -1;
    public String type;
}
