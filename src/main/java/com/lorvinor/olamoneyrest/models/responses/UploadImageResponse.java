/*
 * Result of an image upload; two JSON keys are renamed via Gson.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.responses.P_Loan.LivenessResultResponse;

public class UploadImageResponse {
    public String status;
    public String apiStatus;
    public String livenessRequestId;
    public boolean accepted;
    @SerializedName("transaction_id")
    public String transactionId;
    @SerializedName("error_header")
    public String header;
    public String message;

    /**
     * Private with no accessors, so only reflection-based code such as Gson can fill or read these
     * two fields.
     */
    private LivenessResultResponse livenessResult;
    private Integer livenessStatusCode;
}
