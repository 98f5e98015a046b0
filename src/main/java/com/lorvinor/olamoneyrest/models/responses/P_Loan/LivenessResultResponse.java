/*
 * Holds the outcome of a face liveness check as a serializable bean: whether the face is live, a
 * score, whether several faces were seen, and a review flag. Keys with no matching field can be
 * kept in a string-keyed map.
 */
package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LivenessResultResponse implements Serializable {
    private Boolean isLive;

    private Double livenessScore;

    private Boolean multipleFacesDetected;

    /**
     * Typed as Object, so callers must check its runtime type before use.
     */
    private Object reviewNeeded;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Boolean getIsLive() {
        return isLive;
    }

    public Double getLivenessScore() {
        return livenessScore;
    }

    public Boolean getMultipleFacesDetected() {
        return multipleFacesDetected;
    }

    public Object getReviewNeeded() {
        return reviewNeeded;
    }

    /**
     * Puts the pair into the map; a repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setIsLive(Boolean isLive) {
        this.isLive = isLive;
    }

    public void setLivenessScore(Double livenessScore) {
        this.livenessScore = livenessScore;
    }

    public void setMultipleFacesDetected(Boolean multipleFacesDetected) {
        this.multipleFacesDetected = multipleFacesDetected;
    }

    public void setReviewNeeded(Object reviewNeeded) {
        this.reviewNeeded = reviewNeeded;
    }
}
