/*
 * Holds a duration's unit and value as strings, exposed through plain getters.
 */
package com.lorvinor.customer.model;

public class Duration {

    public static final String TAG = "Duration";

    public String unit;

    public String value;

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }
}
