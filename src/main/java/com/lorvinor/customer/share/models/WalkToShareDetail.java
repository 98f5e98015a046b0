package com.lorvinor.customer.share.models;

/**
 * The four LocationPoint fields and five strings are parceled in an interleaved order unrelated to
 * this declaration order.
 */
public class WalkToShareDetail {


    @com.google.gson.t.c("title")
    public String title;

    @com.google.gson.t.c("header")
    public String header;

    @com.google.gson.t.c("subheader")
    public String subHeader;

    @com.google.gson.t.c("wts_pickup")
    public LocationPoint walkToSharePickup;

    @com.google.gson.t.c("wts_drop")
    public LocationPoint walkToShareDrop;

    @com.google.gson.t.c("pickup")
    public LocationPoint pickup;

    @com.google.gson.t.c("drop")
    public LocationPoint drop;

    @com.google.gson.t.c("skip_cta")
    public String ctaSkip;

    @com.google.gson.t.c("accept_cta")
    public String ctaAccept;
}
