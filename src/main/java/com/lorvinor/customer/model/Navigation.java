package com.lorvinor.customer.model;

/**
 * This class represents the texts of a navigation toolbar
 */
public class Navigation {

    @com.google.gson.t.c("title")
    public String toolbarTitle;

    @com.google.gson.t.c("cta")
    public String toolbarCta;

    /**
     * Any of the three texts may be null, and nothing here supplies defaults.
     */
    @com.google.gson.t.c("sub_title")
    public String toolbarSubTitle;

}
