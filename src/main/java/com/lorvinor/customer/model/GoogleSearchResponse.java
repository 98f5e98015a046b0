/*
 * Holds a geocoding reply: its status string and its list of results. isValid() passes whenever
 * the status is non-empty. The OrigParamsTrackable hooks store the request parameters and
 * timestamp that the reply answers.
 */
package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

import java.util.List;
import java.util.Map;

import yoda.utils.ObjectsUtils;

/**
 * Reply of the geocoding fallback: status "OK" with the matching places, best first.
 */
public class GoogleSearchResponse implements Validatable, OrigParamsTrackable {

    String status;
    List<LocationResult> results;

    Map<String, String> origRequestParams;
    long origTimeStamp;

    public List<LocationResult> getResults() {
        return results;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    /** Any request params are accepted. */
    @Override
    public boolean isValid(Map<String, String> current_request_params) {
        // Every parameter map passes this check, so a reply is never rejected here for answering
        // different request parameters.
        return true;
    }

    @Override
    public void setOrigParams(Map<String, String> current_request_params) {
        origRequestParams = current_request_params;
    }

    @Override
    public void setOrigTimeStamp(long val) {
        origTimeStamp = val;
    }
}
