/*
 * A text/value pair; isValid is false if either is null, yet empty strings pass.
 */
package com.lorvinor.customer.outstation.model;

public class TravelDetails {

    public String text;
    public String value;

    public boolean  isValid() {
        boolean valid = true;
        if ((text == null) || (value == null)) {
            valid = false;
        }
        return valid;
    }
}
