package com.lorvinor.customer.model;

/**
 * The text and call to action of the intro prompt of a new category tab.
 */
public class TabIntroDetails {

    public String introDescription;
    public String introCta;
}
