package com.lorvinor.customer.model;

/**
 * The texts of the intro shown on entering a zone.
 */
public class ZoneIntroInfo {

    public String title;
    public String msg;
    public String header;
    public String cta;
    public String type;
}
