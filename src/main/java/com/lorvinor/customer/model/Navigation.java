package com.lorvinor.customer.model;

/**
 * This class represents the texts of a navigation toolbar
 */
public class Navigation {

    @com.google.gson.annotations.SerializedName("title")
    public String toolbarTitle;

    @com.google.gson.annotations.SerializedName("cta")
    public String toolbarCta;

    /**
     * Any of the three texts may be null, and nothing here supplies defaults.
     */
    @com.google.gson.annotations.SerializedName("sub_title")
    public String toolbarSubTitle;

}
