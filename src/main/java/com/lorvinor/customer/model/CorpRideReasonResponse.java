/*
 * Extends BasicResponse and overrides isValid so every instance counts as valid, whatever Gson
 * filled in.
 */
package com.lorvinor.customer.model;

public class CorpRideReasonResponse extends BasicResponse {

    @Override
    public boolean isValid() {
        return true;
    }
}
