/*
 * Carries the same status, liveness, retry, bottom-sheet and error fields as the plain loan
 * response, but as a Serializable bean so it can pass through Java serialization, which also needs
 * every nested value it holds to be serializable. Values are written with setters and read with
 * getters, and keys with no matching field go into a map.
 */
package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UploadPLImageResponse implements Serializable {

    /**
     * Boxed, so an unset count reads as null rather than zero.
     */
    private Integer selfieUploadRetryCount;

    private LivenessResultResponse livenessResult;

    private String status;

    private String apiStatus;

    private String livenessRequestId;

    /**
     * Boxed Integer, so absence is null; unboxing it unchecked throws a NullPointerException.
     */
    private Integer livenessStatusCode;

    private BottomSheetResponse bottomSheet;

    private Object errorMsg;

    /**
     * Created up front so setAdditionalProperty never meets a null map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Returns the map held in the field, not a copy, so a caller's edits change this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getApiStatus() {
        return apiStatus;
    }

    public BottomSheetResponse getBottomSheet() {
        return bottomSheet;
    }

    public Object getErrorMsg() {
        return errorMsg;
    }

    public String getLivenessRequestId() {
        return livenessRequestId;
    }

    public LivenessResultResponse getLivenessResult() {
        return livenessResult;
    }

    public Integer getLivenessStatusCode() {
        return livenessStatusCode;
    }

    public Integer getSelfieUploadRetryCount() {
        return selfieUploadRetryCount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Puts the pair into the map; a repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public void setApiStatus(String apiStatus) {
        this.apiStatus = apiStatus;
    }

    public void setBottomSheet(BottomSheetResponse bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    public void setErrorMsg(Object errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLivenessRequestId(String livenessRequestId) {
        this.livenessRequestId = livenessRequestId;
    }

    public void setLivenessResult(LivenessResultResponse livenessResult) {
        this.livenessResult = livenessResult;
    }

    public void setLivenessStatusCode(Integer livenessStatusCode) {
        this.livenessStatusCode = livenessStatusCode;
    }

    public void setSelfieUploadRetryCount(Integer selfieUploadRetryCount) {
        this.selfieUploadRetryCount = selfieUploadRetryCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
