/*
 * Holds text fields and four LocationPoint values that Gson fills. JSON keys such as wts_pickup
 * and skip_cta differ from the field names. The matching Parcel wrapper writes these fields in its
 * own order, not in the order they are declared here.
 */
package com.lorvinor.customer.share.models;

public class WalkToShareDetail {


    @com.google.gson.annotations.SerializedName("title")
    public String title;

    @com.google.gson.annotations.SerializedName("header")
    public String header;

    /**
     * The JSON key is subheader, written as one word.
     */
    @com.google.gson.annotations.SerializedName("subheader")
    public String subHeader;

    @com.google.gson.annotations.SerializedName("wts_pickup")
    public LocationPoint walkToSharePickup;

    @com.google.gson.annotations.SerializedName("wts_drop")
    public LocationPoint walkToShareDrop;

    @com.google.gson.annotations.SerializedName("pickup")
    public LocationPoint pickup;

    @com.google.gson.annotations.SerializedName("drop")
    public LocationPoint drop;

    @com.google.gson.annotations.SerializedName("skip_cta")
    public String ctaSkip;

    @com.google.gson.annotations.SerializedName("accept_cta")
    public String ctaAccept;
}
