/*
 * Carries the result of a selfie upload step: API and overall status strings, a nested liveness
 * result, a retry count, a bottom sheet to show, an error message of any type, and the liveness
 * request id and status code. Fields are filled one at a time through setters and read back
 * through getters, while keys with no matching field go into a mutable map.
 */
package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.util.HashMap;
import java.util.Map;

public class PLResponse {
    private String apiStatus;
    /**
     * Null until setLivenessResult is called, and the getter returns it as stored, so readers must
     * null-check it.
     */
    private LivenessResultResponse livenessResult;
    private Integer selfieUploadRetryCount;
    private String status;
    private BottomSheetResponse bottomSheet;
    /**
     * Declared as Object, so it may hold a string or a structured value; check its type before
     * use.
     */
    private Object errorMsg;
    private String livenessRequestId;
    private Integer livenessStatusCode;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns the map held in the field itself, not a copy, so a caller's changes show up in this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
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

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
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
