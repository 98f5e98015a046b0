package com.lorvinor.customer.model;

/**
 * A drop the user often goes to.
 */
public class FrequentDrop {

    public String name;
    public String address;
    public double lat;
    public double lng;
}
