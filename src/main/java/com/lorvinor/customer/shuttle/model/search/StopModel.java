package com.lorvinor.customer.shuttle.model.search;

/** A shuttle stop as the shuttle search lists it. */
public class StopModel {
    public String id;
    public String name;
    public String address;
    public double lat;
    public double lng;
}
