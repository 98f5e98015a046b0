package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

/** The ride summary answer: the finished ride and the country of its city. */
public class RideSummaryResponse implements Validatable {

    private String status;
    private String reason;
    private RideInfo ride;

    public CountryDetails countryDetails;

    public String getStatus() {
        return status;
    }

    public RideInfo getRide() {
        return ride;
    }

    @Override
    public boolean isValid() {
        return status != null;
    }
}
