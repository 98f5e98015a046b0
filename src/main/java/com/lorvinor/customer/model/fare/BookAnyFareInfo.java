package com.lorvinor.customer.model.fare;

/**
 * The fare offered for "book any cab": the price shown, the category it was taken from, and why
 * none could be shown.
 */
public class BookAnyFareInfo {

    public String price;

    public String priceSource;

    public String failureReason;
}
