package com.lorvinor.customer.core.zones;

import com.lorvinor.customer.model.ZoneDetails;
import com.lorvinor.customer.model.ZoneIntroInfo;

/**
 * The zone update answer: the zone the pickup is in and the intro shown on entering it.
 */
public class ZoneUpdateResponse {

    private ZoneDetails zone;
    private ZoneIntroInfo introInfo;

    public ZoneDetails getZone() {
        return zone;
    }

    public ZoneIntroInfo getIntroInfo() {
        return introInfo;
    }
}
