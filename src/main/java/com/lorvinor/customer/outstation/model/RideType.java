package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

/**
 * Ride option entry; the parcel form keeps these five fields in one fixed order.
 */
public class RideType {
    @c("available")
    public boolean isAvailable;

    @c("description")
    public String rideDescription;

    @c("alert_text")
    public String alertText;

    @c("alert_sub_text")
    public String alertSubText;

    @c("name")
    public String rideName;
}
