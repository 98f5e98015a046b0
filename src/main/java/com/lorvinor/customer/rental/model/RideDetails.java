/*
 * Holds a ride's amount, subtitle and title as plain strings, exposed both as public fields and
 * through getters.
 */
package com.lorvinor.customer.rental.model;

public class RideDetails {
    public String amount;
    public String subtitle;
    public String title;

    public String getAmount() {
        return amount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
