/*
 * Gson model of a place-details reply: "results" maps to a PlaceDetailResults, alongside
 * "request_type" and "status". isValid accepts a reply only when results exist and carry a
 * non-empty formatted address.
 */
package com.lorvinor.customer.share.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

public class PlacesDetailsResponse implements Validatable {
    @SerializedName("results")
    private PlaceDetailResults mPlaceDetailResults;

    @SerializedName("request_type")
    private String requestType;

    private String status;

    public PlaceDetailResults getPlaceDetailResults() {
        return mPlaceDetailResults;
    }

    @Override
    public boolean isValid() {
        // status and requestType play no part in validity.
        return mPlaceDetailResults != null && !TextUtils.isEmpty(mPlaceDetailResults.getFormattedAddress());
    }
}
