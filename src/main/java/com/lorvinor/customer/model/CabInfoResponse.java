package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

/**
 * The cab info answer for a booking: its ride, the SOS state, whether it is a corporate ride and the
 * country of its city.
 */
public class CabInfoResponse implements Validatable {

    private String status;
    private String reason;
    private RideInfo ride;

    @SerializedName("corp_ride")
    private boolean corpRide;

    @SerializedName("sos")
    public SosEmergencyResponse sos;

    public CountryDetails countryDetails;

    public String getStatus() {
        return status;
    }

    public RideInfo getRide() {
        return ride;
    }

    public boolean isCorpRide() {
        return corpRide;
    }

    @Override
    public boolean isValid() {
        return status != null;
    }
}
